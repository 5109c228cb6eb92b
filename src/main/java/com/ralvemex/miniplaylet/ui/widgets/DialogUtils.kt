package com.ralvemex.miniplaylet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.SignInfoBean

object DialogUtils {

    /**
     * The weekly sign dialog: the cash of each of the 7 days, today's in red. The close button, the
     * rules link and the draw button are reported to listener, which decides what happens.
     */
    fun showSignDialog(context: Context, listener: DialogListener, sign: SignInfoBean.SignMsgBean) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_sign)
        val days = dialog.findViewById<LinearLayout>(R.id.ll_sign_days)
        sign.signWeekCashArr.forEachIndexed { i, cash ->
            days.addView(TextView(context).apply {
                text = "第${i + 1}天\n${cash}元"
                gravity = Gravity.CENTER
                val color = if (i + 1 == sign.signDay) R.color.home_red else R.color.home_tab_normal
                setTextColor(ContextCompat.getColor(context, color))
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        val click = View.OnClickListener { listener.onClick(dialog, it) }
        dialog.findViewById<View>(R.id.iv_close).setOnClickListener(click)
        dialog.findViewById<View>(R.id.tv_sign_userpact).setOnClickListener(click)
        dialog.findViewById<View>(R.id.btn_sign_drawcash).setOnClickListener(click)
        dialog.show()
    }
}
