package com.ralvemex.miniplaylet.ui.widgets.countdowntimer

import android.os.Handler
import android.os.Looper

/**
 * A countdown on the main thread: start() ticks at once with the whole time, then once each
 * interval with the time left, and finishes when no time is left. stop() ends it silently.
 */
class CountDownTimerSupport(private val millisInFuture: Long, private val countDownInterval: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: OnCountDownTimerListener? = null
    private var millisLeft = 0L

    private val step = object : Runnable {
        override fun run() {
            if (millisLeft <= 0) {
                listener?.onFinish()
                return
            }
            listener?.onTick(millisLeft)
            val delay = minOf(countDownInterval, millisLeft)
            millisLeft -= delay
            handler.postDelayed(this, delay)
        }
    }

    fun setOnCountDownTimerListener(listener: OnCountDownTimerListener?) {
        this.listener = listener
    }

    fun start() {
        handler.removeCallbacks(step)
        millisLeft = millisInFuture
        handler.post(step)
    }

    fun stop() {
        handler.removeCallbacks(step)
    }
}
