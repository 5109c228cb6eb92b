/*
 * Common activity skeleton plus a registry of open activities. onCreate registers the activity in
 * AppManager, hands the extras to parseArguments, optionally drops the title, and sets the layout.
 * Only after that does it run initViews and then initData. onDestroy unregisters the activity, and
 * exitApp finishes every registered one.
 */
package com.ralvemex.miniplaylet.ui.activitys.base

import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

/**
 * Reads the extras, sets the layout, then runs initViews and initData.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.activities.add(this)
        parseArguments(intent.extras)
        // The window feature has to be requested before setContentView, which is why this step
        // comes first.
        if (!shouldShowTitle()) supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutId())
        initViews()
        initData()
    }

    override fun onDestroy() {
        AppManager.activities.remove(this)
        super.onDestroy()
    }

    abstract fun getLayoutId(): Int

    open fun initViews() {}

    open fun initData() {}

    open fun parseArguments(intent: Bundle?) {}

    open fun shouldShowTitle(): Boolean = true

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun getAppManager(): AppManager = AppManager

    fun hideKeyboard() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}

/** The app's open activities. */
object AppManager {
    val activities = mutableListOf<Activity>()

    fun exitApp() {
        // Iterates over a copy, since finish can lead to onDestroy removing entries from
        // activities during the loop.
        activities.toList().forEach { it.finish() }
    }
}
