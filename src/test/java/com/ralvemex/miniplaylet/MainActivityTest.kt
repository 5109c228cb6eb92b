/*
 * Checks the main screen against the backend replacement. It prepares a guest user with both
 * rewards through blocking API calls, starts MainActivity and waits for the balance texts. Then it
 * clicks each tab bar item, checking the tab index, the single selected label and the single
 * visible fragment. It ends by checking that returning home brings back the first fragment
 * instance.
 */
package com.ralvemex.miniplaylet

import android.widget.TextView
import app.sdk.AuthManager
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.fragment.*
import config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTestBase() {
    /** The app starts on home with the backend user's balances; each tab bar item selects its tab and shows its fragment. */
    @Test
    fun startsOnHomeWithBalancesAndSwitchesTabs() {
        AppConfig.auditFlag = 0
        val api = (MintsApplication.context as MintsApplication).getApiService()
        // The blocking calls run on the test thread, so the token and both balances exist before
        // MainActivity starts.
        AuthManager.getInstance().saveUser(api.guestLogin(HashMap()).blockingFirst().data)
        listOf("REWARD_COIN", "REWARD_DI").forEach { api.submitReward(hashMapOf("type" to it)).blockingFirst() }
        val user = api.getUserInfo(HashMap()).blockingFirst().data.userMsg
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
        val tabs = listOf(R.id.tab_rl_main, R.id.tab_rl_music, R.id.tab_rl_redpkg, R.id.tab_rl_my)
        val labels = listOf(R.id.tab_tv_main, R.id.tab_tv_music, R.id.tab_tv_redpkg, R.id.tab_tv_my)
        val pages = listOf(MainFragment::class, MusicFragment::class, RedpkgFragment::class, MyFragment::class)
        // single() fails unless exactly one unhidden fragment sits in content_layout; the check
        // also requires that only label i is selected.
        fun shown(i: Int) = act.supportFragmentManager.fragments.single { it.id == R.id.content_layout && !it.isHidden }.also {
            assertEquals(listOf(labels[i]), labels.filter { l -> act.findViewById<TextView>(l).isSelected })
            assertEquals(pages[i], it::class)
        }
        val home = shown(0)
        // Cash is coin counted in hundredths: for example, coin 100 becomes BigDecimal 1.00, shown
        // as "1.00元".
        waitFor { text(R.id.tv_cash) == "${java.math.BigDecimal.valueOf(user.coin.toLong(), 2)}元" }
        assertEquals("${user.diamonds}个", text(R.id.tv_gold))
        // The order 1, 2, 3, 0 visits every tab and ends back on home.
        listOf(1, 2, 3, 0).forEach { i ->
            act.findViewById<android.view.View>(tabs[i]).performClick()
            runFor(600)
            assertEquals(i, AppConfig.currentTab)
            shown(i)
        }
        // Going home gives back the same fragment object as at start, so switching tabs does not
        // build a new home fragment.
        assertSame(home, shown(0))
    }
}
