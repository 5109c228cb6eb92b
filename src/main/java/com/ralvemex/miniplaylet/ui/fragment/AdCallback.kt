/*
 * Fallback ad listener used when MainFragment re-requests a failed reward video: every outcome
 * hides the loading indicator, and only a reward dispatches the ad type's follow-up step.
 */
package com.ralvemex.miniplaylet.ui.fragment

import com.ralvemex.miniplaylet.ad.AdListener
import java.util.HashMap

class AdCallback(private val fragment: MainFragment, private val adType: String) :
    AdListener {
    override fun onAdClosed() {
        fragment.hideLoading()
    }

    override fun onAdRewarded(params: HashMap<String, Any>?) {
        fragment.hideLoading()
        fragment.dispatchAdEvent(adType)
    }

    override fun onAdFailed() {
        fragment.hideLoading()
        fragment.showToast("广告太火爆了，请稍候再试")
    }

}
