package interstitial

import adnetwork.AdNetwork
import android.app.Activity
import android.app.Dialog
import com.ralvemex.miniplaylet.ad.AdListener

/** Interstitial ads, shown in a dialog; tapping the ad closes it. */
class UserInfoHelper private constructor() {

    /** onAdShow when the dialog shows, onAdClosed when it is dismissed; onAdFailed when no ad loads. */
    fun showAd(activity: Activity, listener: AdListener?) {
        if (AdNetwork.takeFailure()) {
            listener?.onAdFailed()
            return
        }
        val dialog = Dialog(activity)
        val ad = AdNetwork.placeholder(activity, "插屏")
        ad.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(ad)
        dialog.setOnShowListener { listener?.onAdShow() }
        dialog.setOnDismissListener { listener?.onAdClosed() }
        dialog.show()
    }

    companion object {
        private val instance = UserInfoHelper()

        @JvmStatic
        fun getInstance(): UserInfoHelper = instance
    }
}
