package com.ralvemex.miniplaylet.ad

/** Callbacks of a rewarded (or interstitial) ad. Each has an empty default body. */
interface AdListener {
    fun onAdShow() {}
    fun onAdClosed() {}
    fun onAdRewarded(params: HashMap<String, Any>?) {}
    fun onAdFailed() {}
}
