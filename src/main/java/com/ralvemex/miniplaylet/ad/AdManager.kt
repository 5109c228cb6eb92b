/*
 * Plays a rewarded video through AdNetwork and turns its callbacks into AdListener calls. When a
 * reward is earned, it first posts type and ecpmId to the reward endpoint and stores the credited
 * amounts in AppConfig. Only then does the listener hear onAdRewarded and onAdClosed.
 */
package com.ralvemex.miniplaylet.ad

import adnetwork.AdNetwork
import android.app.Activity
import app.net.BaseObserver
import app.sdk.RetrofitHelper
import com.google.gson.JsonObject
import com.ralvemex.library.net.neterror.Throwable
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.mvp.model.BaseResponse
import config.AppConfig

/** Rewarded videos. */
class AdManager private constructor() {

    fun showRewardVideo(activity: Activity, type: String, listener: AdListener) {
        play(activity, "reward_main", type, listener)
    }

    /**
     * Shown -> onAdShow. Rewarded -> the reward (type, ecpmId) goes to the backend, AppConfig takes the
     * credited amounts, then onAdRewarded and onAdClosed follow, whatever the backend answered.
     * Failed -> onAdFailed.
     */
    internal fun play(activity: Activity, codeId: String, type: String, listener: AdListener) {
        AdNetwork.showRewardVideo(activity, codeId, object : AdNetwork.RewardCallback {
            // A new callback object is made for each play, so each video tracks its own reward.
            private var rewarded = false

            override fun onShown() = listener.onAdShow()

            override fun onRewarded(extra: HashMap<String, Any>) {
                rewarded = true
                // A missing ecpmId is sent as the text "null", since toString on null gives that.
                submitReward(type, extra["ecpmId"].toString()) {
                    listener.onAdRewarded(extra)
                    listener.onAdClosed()
                }
            }

            // After a reward, closed is reported once the reward is submitted.
            override fun onClosed() {
                // A close with no reward, such as a skipped video, reports closed at once.
                if (!rewarded) listener.onAdClosed()
            }

            override fun onFailed() = listener.onAdFailed()
        })
    }

    private fun submitReward(type: String, ecpmId: String, done: () -> Unit) {
        val app = MintsApplication.context as MintsApplication
        RetrofitHelper.getInstance(app).call(
            app.getApiService().submitReward(hashMapOf("type" to type, "ecpmId" to ecpmId)),
            object : BaseObserver<BaseResponse<JsonObject>>() {
                override fun onNext(t: BaseResponse<JsonObject>) {
                    if (t.status == 200) {
                        // For example, data {"coin": 30, "diamonds": 5} sets rewardCoin 30,
                        // rewardDi 5 and rewardToast 5; any status other than 200 leaves all three
                        // unchanged.
                        AppConfig.rewardCoin = t.data.get("coin").asInt
                        AppConfig.rewardDi = t.data.get("diamonds").asInt
                        AppConfig.rewardToast = AppConfig.rewardDi
                    }
                    done()
                }

                override fun onError(e: Throwable) {
                    // A failed submit still calls done, so the listener gets onAdRewarded and
                    // onAdClosed either way.
                    done()
                }
            })
    }

    companion object {
        private val instance = AdManager()

        /**
         * Lets Java callers write AdManager.getInstance() without naming Companion.
         */
        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
