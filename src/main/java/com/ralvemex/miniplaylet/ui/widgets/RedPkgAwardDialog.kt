package com.ralvemex.miniplaylet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralvemex.miniplaylet.R

/**
 * The red packets just credited. The first dialog of a packet (isForcash true) offers the unlock button,
 * which watches one more video for unlockCoins more; the dialog after that one has no unlock.
 * Both buttons report to the listener, which dismisses the dialog.
 */
class RedPkgAwardDialog(
    context: Context,
    private val amount: Int,
    private val unlockCoins: Int,
    private val isForcash: Boolean,
    private val listener: DialogListener
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_redpkg_award)
        findViewById<TextView>(R.id.tv_award_amount).text = "恭喜获得${amount}个红包"
        val unlock = findViewById<Button>(R.id.unlock)
        unlock.text = "看视频再领${unlockCoins}个红包"
        unlock.visibility = if (isForcash) View.VISIBLE else View.GONE
        unlock.setOnClickListener { listener.onClick(this, it) }
        findViewById<View>(R.id.tv_award_close).setOnClickListener { listener.onClick(this, it) }
    }
}
