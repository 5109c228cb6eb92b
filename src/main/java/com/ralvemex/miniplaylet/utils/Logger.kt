/*
 * Thin wrapper that writes debug-level messages to Logcat under the given tag.
 */
package com.ralvemex.miniplaylet.utils

import android.util.Log

object Logger {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
