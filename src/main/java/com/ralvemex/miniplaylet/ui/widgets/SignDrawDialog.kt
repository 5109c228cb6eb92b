/*
 * Untitled dialog for one step of the sign-in cash flow. position picks the title, the
 * remaining-cash line and the button label. Both the button and the close view call the AdListener
 * given through setAdListener.
 */
package com.ralvemex.miniplaylet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.ralvemex.miniplaylet.R
import config.AppConfig

/**
 * A step of the sign-in cash: position 0 after the first cash, 1 after the second, 2 past day 7.
 * The button and the close button go to the listener.
 */
class SignDrawDialog(context: Context, private val position: Int) : Dialog(context) {

    interface AdListener {
        fun click()
        fun close()
    }

    private var adListener: AdListener? = null

    fun setAdListener(l: AdListener) {
        adListener = l
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_sign_draw)
        val title = findViewById<TextView>(R.id.tv_sign_draw_title)
        val rest = findViewById<TextView>(R.id.tv_sign_draw_sur)
        val button = findViewById<TextView>(R.id.btn_sign_draw)
        // Positions 0 and 1 show the remaining cash from AppConfig with two decimals. Any other
        // value, including negatives, hides that line and offers the video claim.
        when (position) {
            0 -> {
                title.text = "第一笔现金已到账"
                rest.text = String.format("还有%.2f元待领取", AppConfig.surCashAfterFirst)
                button.text = "看视频再领一笔"
            }
            1 -> {
                title.text = "第二笔现金已到账"
                rest.text = String.format("还有%.2f元待领取", AppConfig.surCashAfterSecond)
                button.text = "我知道了"
            }
            else -> {
                title.text = "今日签到现金待领取"
                rest.visibility = View.GONE
                button.text = "看视频领取"
            }
        }
        // With no listener set, both clicks do nothing, and neither click dismisses the dialog
        // here.
        button.setOnClickListener { adListener?.click() }
        findViewById<View>(R.id.tv_sign_draw_close).setOnClickListener { adListener?.close() }
    }
}
