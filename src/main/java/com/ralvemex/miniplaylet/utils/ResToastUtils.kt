package com.ralvemex.miniplaylet.utils

import android.content.Context
import android.widget.Toast

/** The reward toast: the red packets and the gold just credited. */
object ResToastUtils {
    fun show(context: Context, coin: Int, gold: Int) {
        val parts = ArrayList<String>()
        if (coin > 0) parts.add("+$coin 红包")
        if (gold > 0) parts.add("+$gold 金元宝")
        Toast.makeText(context, "恭喜获得 " + parts.joinToString(" "), Toast.LENGTH_SHORT).show()
    }
}
