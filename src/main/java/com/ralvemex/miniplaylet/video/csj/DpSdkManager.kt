/*
 * Initializes the content SDK with a bundled JSON settings file and a debug-enabled config, then
 * starts it at once. The start listener passes the outcome into sdkStarted and writes a log line.
 */
package com.ralvemex.miniplaylet.video.csj

import android.content.Context
import android.util.Log
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPSdkConfig

object DpSdkManager {

    private var sdkStarted: Boolean = false

    /**
     * Keeps the latest start outcome; each later start() call overwrites it.
     */
    private fun onStartResult(isSuccess: Boolean, msg: String?) {
        sdkStarted = isSuccess
        Log.e("DPHolderManager", "start result=" + isSuccess + ", msg=" + msg)
    }

    fun init(context: Context) {
        DPSdk.init(context, "SDK_Setting_5435210.json",
            DPSdkConfig.Builder().debug(true)
                .build())
        start()
    }

    fun start() {
        DPSdk.start(object : DPSdk.StartListener{
            override fun onStartResult(isSuccess: Boolean, msg: String?) {
                DpSdkManager.onStartResult(isSuccess, msg)
            }
        })
    }

}
