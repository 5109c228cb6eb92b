/*
 * Single shared wrapper around the private "cache" SharedPreferences file.
 */
package com.ralvemex.miniplaylet.utils

import android.content.Context
import com.ralvemex.miniplaylet.MintsApplication

/** Small values kept across runs (SharedPreferences). */
class CacheUtils private constructor() {
    /**
     * The preferences are fetched from the application context on every access, so
     * MintsApplication.context must be set first.
     */
    private val prefs
        get() = MintsApplication.context.getSharedPreferences("cache", Context.MODE_PRIVATE)

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /**
     * Returns null when the key was never stored.
     */
    fun getString(key: String): String? = prefs.getString(key, null)

    companion object {
        val instance = CacheUtils()
    }
}
