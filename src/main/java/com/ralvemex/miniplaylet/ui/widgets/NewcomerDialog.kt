/*
 * Untitled dialog showing the newcomer reward converted from coins to yuan; its button calls back
 * the registered AdListener.
 */
package com.ralvemex.miniplaylet.ui.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.utils.CoinConverter

/** The newcomer's reward; its button hands over to the listener's ad. */
class NewcomerDialog(context: Context, private val rewardCoin: Int) : Dialog(context) {

    interface AdListener {
        fun showAd()
    }

    private var adListener: AdListener? = null

    fun setAdListener(l: AdListener) {
        adListener = l
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_newcomer)
        // CoinConverter counts 100 to the yuan, so a rewardCoin of 150 shows "1.50元".
        findViewById<TextView>(R.id.tv_newcomer_reward).text = "${CoinConverter.convert(rewardCoin)}元"
        // A click does nothing unless setAdListener was called, and the dialog does not dismiss
        // itself here.
        findViewById<View>(R.id.btn_newcomer_get).setOnClickListener { adListener?.showAd() }
    }
}
