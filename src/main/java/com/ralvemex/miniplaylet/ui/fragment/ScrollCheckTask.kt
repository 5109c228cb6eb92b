/*
 * Runnable that MainFragment.scheduleLoad posts to the UI thread. Unless the fast-click guard
 * trips, it loads watch records and refreshes the cash-out manager, but only when a login token
 * exists.
 */
package com.ralvemex.miniplaylet.ui.fragment

import android.text.TextUtils
import util.ClickUtils
import kotlinx.android.synthetic.main.fragment_main.*
import app.sdk.CashOutManager

internal class ScrollCheckTask(private val fragment: MainFragment) : Runnable {
    override fun run() {
        if (ClickUtils.isFastClick(fragment.rv_main_list?.id))
            return

        val token = fragment.userManager.token

        if (!TextUtils.isEmpty(token)) {
            fragment.homePresenter.loadWatchRecords()
            CashOutManager.getInstance().refresh()
        }
    }
}
