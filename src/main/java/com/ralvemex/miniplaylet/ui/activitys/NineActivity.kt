/*
 * Withdrawal screen for the quiz tab. parseArguments takes DRAW_ID and CASH from the extras, and
 * initViews shows the cash in yuan. initData, which BaseActivity runs right after, records the
 * withdrawal through CashOutManager and marks the state as withdrawn.
 */
package com.ralvemex.miniplaylet.ui.activitys

import android.os.Bundle
import android.widget.TextView
import app.sdk.CashOutManager
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity

/**
 * The quiz tab's withdrawal: shows the cash ("CASH") and withdraws its unit ("DRAW_ID") through
 * the backend.
 */
class NineActivity : BaseActivity() {
    private var drawId: String? = null
    private var cash: String? = null

    override fun getLayoutId(): Int = R.layout.activity_nine

    override fun parseArguments(intent: Bundle?) {
        super.parseArguments(intent)
        drawId = intent?.getString("DRAW_ID")
        cash = intent?.getString("CASH")
    }

    override fun initViews() {
        // A missing CASH shows as just the 元 suffix.
        findViewById<TextView>(R.id.tv_nine_cash).text = "${cash ?: ""}元"
    }

    override fun initData() {
        CashOutManager.getInstance().recordWithdraw(drawId)
        findViewById<TextView>(R.id.tv_nine_state).text = getString(R.string.music_nine_withdrawn)
    }
}
