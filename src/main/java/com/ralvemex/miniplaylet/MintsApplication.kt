/*
 * Sets the shared context first in onCreate, then makes two init calls. getApiService returns
 * RetrofitHelper's current ApiService.
 */
package com.ralvemex.miniplaylet

import android.app.Application
import android.content.Context
import app.net.ApiService
import app.sdk.CoolToolsWrapper
import app.sdk.RetrofitHelper
import app.sdk.TalkingDataInit

class MintsApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // This must come first, because the singletons read this context.
        context = this
        TalkingDataInit.init(this)
        CoolToolsWrapper.init(this)
    }

    fun getApiService(): ApiService = RetrofitHelper.getInstance(this).api

    companion object {
        /** The application itself. */
        lateinit var context: Context
    }
}
