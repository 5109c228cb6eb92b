/*
 * Untitled dialog built in init that shows a video's title and the tips, one per line. Its close
 * view dismisses it, and setOnDialogDismiss forwards any dismissal to a callback.
 */
package com.ralvemex.miniplaylet.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.TextView
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.VedioBean

/** The VIP tip over an episode: the video's title and the backend's tips, one a line. */
class VipCountDialog(context: Activity, video: VedioBean, tips: ArrayList<String>?) : Dialog(context) {

    interface OnDialogDismiss {
        fun onDialogDismiss()
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_vip_count)
        findViewById<TextView>(R.id.tv_vip_title).text = video.title
        // A null tips list sets the text to null, so the view shows nothing.
        findViewById<TextView>(R.id.tv_vip_tips).text = tips?.joinToString("\n")
        findViewById<View>(R.id.tv_vip_close).setOnClickListener { dismiss() }
    }

    /**
     * Returns the dialog itself so the call can be chained, for example into show().
     */
    fun setOnDialogDismiss(l: OnDialogDismiss): VipCountDialog {
        setOnDismissListener { l.onDialogDismiss() }
        return this
    }
}
