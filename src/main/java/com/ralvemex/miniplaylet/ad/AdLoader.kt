package com.ralvemex.miniplaylet.ad

import android.app.Activity

/** Fallback rewarded-video loader: another ad slot, the same flow as [AdManager]. */
object AdLoader {
    fun load(activity: Activity, type: String, listener: AdListener) {
        AdManager.getInstance().play(activity, "reward_fallback", type, listener)
    }
}
