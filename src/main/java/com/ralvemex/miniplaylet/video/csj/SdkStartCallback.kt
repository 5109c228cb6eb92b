/*
 * Contract that reports an SDK start outcome as a return code plus a success flag.
 */
package com.ralvemex.miniplaylet.video.csj

interface SdkStartCallback {
    fun onResult(retCode: Int, isSuccess: Boolean)
}
