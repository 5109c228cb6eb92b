package com.ralvemex.miniplaylet.ad.express

import android.widget.FrameLayout

/** Callbacks of a feed (express or draw) ad load. */
interface AdLoadListener {
    fun loadSuccess(adView: FrameLayout?)
    fun loadFail()
    fun renderSuccess(view: FrameLayout?): Boolean
}
