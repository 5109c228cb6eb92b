package com.ralvemex.miniplaylet.utils

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtils {
    /** A manifest meta-data value of the application, or null. */
    fun getMetaData(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key)
}
