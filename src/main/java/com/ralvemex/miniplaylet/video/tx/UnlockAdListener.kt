/*
 * Fallback rewarded-ad listener. A reward unlocks the activity's current video through the
 * activity's presenter, and a failure shows a try-again-later toast.
 */
package com.ralvemex.miniplaylet.video.tx

import com.ralvemex.miniplaylet.ad.AdListener

class UnlockAdListener(private val activity: TxVideoActivity) : AdListener {

    override fun onAdShow() {

    }

    override fun onAdRewarded(option: HashMap<String, Any>?) {
        if (option != null) {
            option["vedioId"] = activity.videoBean!!.vedioId
            activity.videoPresenter.unlock(option)
        }
    }

    override fun onAdFailed() {
        activity.showToast("广告太火爆了，请稍候再试")

    }

}
