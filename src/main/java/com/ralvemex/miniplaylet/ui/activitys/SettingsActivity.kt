/*
 * Settings screen showing the signed-in user's id code, read from AuthManager, and the app's label
 * from the package manager.
 */
package com.ralvemex.miniplaylet.ui.activitys

import android.widget.TextView
import app.sdk.AuthManager
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity

/** Settings: the user's id and the app's name. */
class SettingsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun initViews() {
        // With no user or no id code, the label reads just the prefix.
        findViewById<TextView>(R.id.tv_settings_id).text =
            "用户ID:" + (AuthManager.getInstance().user?.userMsg?.idcode ?: "")
        findViewById<TextView>(R.id.tv_settings_app).text = applicationInfo.loadLabel(packageManager)
    }
}
