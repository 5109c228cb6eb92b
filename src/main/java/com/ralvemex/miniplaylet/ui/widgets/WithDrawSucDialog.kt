package com.ralvemex.miniplaylet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ralvemex.miniplaylet.R

/** A withdrawal has been paid out: the amount in yuan; btn and ib_close both report to the listener. */
class WithDrawSucDialog(
    context: Context,
    private val amount: String,
    private val listener: DialogListener
) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_withdraw_suc)
        findViewById<TextView>(R.id.tv_withdraw_amount).text = "成功提现" + amount + "元"
        findViewById<View>(R.id.btn).setOnClickListener { listener.onClick(this, it) }
        findViewById<View>(R.id.ib_close).setOnClickListener { listener.onClick(this, it) }
    }
}
