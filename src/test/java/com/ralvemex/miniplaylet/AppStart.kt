package com.ralvemex.miniplaylet

import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app: the backend replacement, then the launcher activity in Robolectric; prints the
 * home screen and the dialog over it. Run by name (README), not part of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart : AppTestBase() {
    @Test
    fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runFor(3000)
        val root = activity.findViewById<android.view.View>(android.R.id.content)
        val tabs = listOf(R.id.tab_tv_main, R.id.tab_tv_music, R.id.tab_tv_redpkg, R.id.tab_tv_my)
            .map { activity.findViewById<android.widget.TextView>(it) }
        println("== ${activity.getString(R.string.app_name)} ==")
        println("selected tab: " + tabs.first { it.isSelected }.text)
        println("screen: " + visibleTexts(root).joinToString(" | "))
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.let { println("dialog: " + visibleTexts(it.window!!.decorView).joinToString(" | ")) }
    }
}
