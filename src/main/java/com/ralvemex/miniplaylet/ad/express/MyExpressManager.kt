package com.ralvemex.miniplaylet.ad.express

/** The tabs' express ad: loaded ahead, renewed on refresh and when a video starts, dropped on release. */
class MyExpressManager private constructor() {
    private val slot = FeedAdSlot("信息流")

    fun loadExpressAd() = slot.preloadAd()

    fun refresh() {
        slot.destroy()
        slot.preloadAd()
    }

    fun onVideoLaunched() = refresh()

    fun release() = slot.destroy()

    companion object {
        private val instance = MyExpressManager()

        @JvmStatic
        fun getInstance(): MyExpressManager = instance
    }
}
