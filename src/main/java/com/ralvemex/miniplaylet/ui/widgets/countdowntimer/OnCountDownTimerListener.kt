/*
 * Callbacks of CountDownTimerSupport: one per tick with the time left, then one on finish.
 */
package com.ralvemex.miniplaylet.ui.widgets.countdowntimer

interface OnCountDownTimerListener {
    fun onTick(millisUntilFinished: Long)
    fun onFinish()
}
