package com.ralvemex.miniplaylet.utils

import java.math.BigDecimal

/** Red packets and gold count 100 to the yuan. */
object CoinConverter {
    /** A count in yuan, with two decimals: 1234 gives "12.34". */
    fun convert(count: Int): String = BigDecimal(count).movePointLeft(2).setScale(2).toPlainString()

    fun subtract(a: Double, b: Double): Double = BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).toDouble()
}
