package express

import adnetwork.AdNetwork
import android.app.Activity
import android.view.ViewGroup

/** Banner ads. */
object ExpressHelper {
    /** Replaces what the container shows with a banner. */
    fun showBanner(activity: Activity, container: ViewGroup) {
        container.removeAllViews()
        container.addView(AdNetwork.placeholder(activity, "Banner"))
    }
}
