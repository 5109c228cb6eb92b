package util

import android.os.SystemClock
import com.ralvemex.miniplaylet.MintsApplication

object ClickUtils {
    private const val INTERVAL = 500L
    private val lastClicks = HashMap<Int?, Long>()
    private var app: Any? = null

    /** True when the same id was let through less than 500 ms ago; a new app run starts afresh. */
    fun isFastClick(id: Int?): Boolean {
        if (app !== MintsApplication.context) {
            lastClicks.clear()
            app = MintsApplication.context
        }
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[id]
        if (last != null && now - last < INTERVAL) return true
        lastClicks[id] = now
        return false
    }
}
