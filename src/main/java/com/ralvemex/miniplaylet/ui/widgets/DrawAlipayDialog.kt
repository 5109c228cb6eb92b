/*
 * Untitled dialog showing the paid cash with two decimals, so 12.5 shows as "12.50元".
 */
package com.ralvemex.miniplaylet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import com.ralvemex.miniplaylet.R

/** Shows the cash just paid to the user's Alipay. */
class DrawAlipayDialog(context: Context, private val cash: Double) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_draw_alipay)
        // String.format uses the default locale, so the decimal separator follows the device's
        // locale.
        findViewById<TextView>(R.id.tv_alipay_cash).text = String.format("%.2f元", cash)
    }
}
