package com.ralvemex.miniplaylet.ad.express

import adnetwork.AdNetwork
import android.view.ViewGroup
import android.widget.FrameLayout
import com.ralvemex.miniplaylet.MintsApplication

/** One feed ad slot: a FrameLayout holding the network's ad view, loaded ahead by [preloadAd]. */
open class FeedAdSlot(private val label: String) {
    private var ready: FrameLayout? = null

    fun loadAd() = preloadAd()

    /** Hands over the preloaded ad (or a new one): loaded, then rendered. */
    fun loadAd(l: AdLoadListener) {
        val adView = ready ?: create()
        ready = null
        l.loadSuccess(adView)
        l.renderSuccess(adView)
    }

    fun preloadAd() {
        if (ready == null) ready = create()
    }

    fun destroy() {
        ready = null
    }

    private fun create() = FrameLayout(MintsApplication.context).apply {
        addView(AdNetwork.placeholder(context, label), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}

/** Express (native) ads of the episode list. */
class ExpressManager private constructor() : FeedAdSlot("信息流") {
    companion object {
        private val instance = ExpressManager()

        @JvmStatic
        fun getInstance(): ExpressManager = instance
    }
}
