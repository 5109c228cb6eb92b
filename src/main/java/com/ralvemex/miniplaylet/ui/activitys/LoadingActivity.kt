/*
 * A short-lived screen that shows the "TEXT" extra and finishes itself about two seconds after its
 * views are set up.
 */
package com.ralvemex.miniplaylet.ui.activitys

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity

/** A short loading screen showing the extra "TEXT"; it closes itself after 2 s. */
class LoadingActivity : BaseActivity() {

    private var text: String? = null

    override fun getLayoutId(): Int = R.layout.activity_loading

    override fun parseArguments(intent: Bundle?) {
        text = intent?.getString("TEXT")
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_loading_text).text = text
        // Posts the finish on the main looper, so it runs 2000 ms after initViews.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 2000)
    }
}
