/*
 * Handles the result of the Alipay authorization started from the sign dialog. Success shows a
 * toast, then after 500 ms dismisses the dialog and opens the loading screen with the day's cash
 * text. After another 2500 ms it requests the FORCASH_SIGN reward ad, the same path the sign
 * dialog takes when Alipay is already bound. Failure only shows a toast that includes the status.
 */
package com.ralvemex.miniplaylet.ui.fragment

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.ralvemex.miniplaylet.ui.activitys.LoadingActivity
import app.sdk.AlipayAuthHelper

class AlipayAuthCallback(private val fragment: MainFragment, private val dialog : Dialog?) :
    AlipayAuthHelper.AuthCallback {
    override fun onAuthSuccess() {
        fragment.showToast("支付宝授权成功")
        Handler(Looper.getMainLooper()).postDelayed({
            openLoadingAfterAuth(dialog,fragment)
        }, 500)
    }

    override fun onAuthFailure(status: String) {
        fragment.showToast("支付宝授权失败 $status")
    }

    private fun openLoadingAfterAuth(dialog: Dialog?, fragment: MainFragment) {
        dialog?.dismiss()
        val bundle = Bundle()
        fragment.signMsg?.let {
            // signDay is 1-based, so day 1 reads index 0 of signWeekCashArr.
            bundle.putString(
                "TEXT",
                "${it.signWeekCashArr[fragment.signMsg!!.signDay - 1]}元现金马上到账"
            )
        }
        fragment.launchWithBundle(LoadingActivity::class.java, bundle)
        Handler(Looper.getMainLooper()).postDelayed({
            requestSignAfterAuth(fragment)
        }, 2500)
    }

    private fun requestSignAfterAuth(fragment: MainFragment) {
        fragment.loadAd("FORCASH_SIGN")
    }

}
