// Stand-in for the ad network SDK behind the project's ad classes (com.ralvemex.miniplaylet.ad.*): rewarded
// videos play instantly and reward; banner, express, draw and interstitial ads are a plain placeholder view.
package adnetwork

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.TextView
import java.util.UUID

object AdNetwork {
    /** How many of the next rewarded-video or interstitial loads fail (a test's own call sets it). */
    @JvmStatic
    @Volatile
    var failures = 0

    private val main = Handler(Looper.getMainLooper())

    interface RewardCallback {
        fun onShown()
        fun onRewarded(extra: HashMap<String, Any>)
        fun onClosed()
        fun onFailed()
    }

    /** Takes one pending failure, if any. */
    @Synchronized
    fun takeFailure(): Boolean {
        if (failures <= 0) return false
        failures--
        return true
    }

    /**
     * Posts on the main looper: shown, then rewarded with a fresh "ecpmId", then closed; or failed while
     * [failures] is above 0.
     */
    fun showRewardVideo(activity: Activity, codeId: String, cb: RewardCallback) {
        if (takeFailure()) {
            main.post { cb.onFailed() }
            return
        }
        val ecpmId = "$codeId-${UUID.randomUUID()}"
        main.post { cb.onShown() }
        main.post { cb.onRewarded(hashMapOf<String, Any>("ecpmId" to ecpmId)) }
        main.post { cb.onClosed() }
    }

    /** The view every banner, express, draw and interstitial ad shows. */
    fun placeholder(context: Context, label: String): View = TextView(context).apply {
        text = "广告 · $label"
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.rgb(0x4A, 0x6F, 0xA5))
        setPadding(24, 24, 24, 24)
    }
}
