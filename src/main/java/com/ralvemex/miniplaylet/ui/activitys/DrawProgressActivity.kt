/*
 * Displays a withdrawal task's progress from the launching intent's extras. BaseActivity calls
 * parseArguments first, which copies CARRIERTYPE, PROGRESS and MAX into fields. initViews then
 * writes them to the label, the progress bar and a "progress/max" text.
 */
package com.ralvemex.miniplaylet.ui.activitys

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity

/**
 * Shows how far a withdrawal's task is: CARRIERTYPE, and PROGRESS of MAX.
 */
class DrawProgressActivity : BaseActivity() {

    private var carrierType: String? = null
    private var progress = 0
    private var max = 0

    override fun getLayoutId(): Int = R.layout.activity_draw_progress

    override fun parseArguments(intent: Bundle?) {
        super.parseArguments(intent)
        carrierType = intent?.getString("CARRIERTYPE")
        // Bundle.getInt gives 0 for a missing key, and the elvis gives 0 for a null bundle, so an
        // absent PROGRESS or MAX reads as 0.
        progress = intent?.getInt("PROGRESS") ?: 0
        max = intent?.getInt("MAX") ?: 0
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_carrier_type).text = carrierType
        val progressBar = findViewById<ProgressBar>(R.id.pb_draw_progress)
        // max is set before progress because setProgress clamps to the current maximum. For
        // example, PROGRESS 3 with MAX 5 shows 3/5.
        progressBar.max = max
        progressBar.progress = progress
        findViewById<TextView>(R.id.tv_draw_progress).text = "$progress/$max"
    }
}
