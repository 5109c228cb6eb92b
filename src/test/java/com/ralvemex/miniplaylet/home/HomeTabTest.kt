/*
 * Drives MainActivity's home tab end to end under Robolectric. Each test builds the activity
 * through start, which sets AppConfig.auditFlag before setup so the gate applies from the first
 * load. It then polls the view tree with waitFor and runFor until the expected texts appear.
 * Helpers reach the home MainFragment through the activity's fragment manager and reach its pages
 * through the "f<i>" tags. Launches are read back from Robolectric's started-activity queue, which
 * drops each intent as it is read. A second start in the same test builds a fresh MainActivity, so
 * what the first one saved, such as watch records, carries over.
 */
package com.ralvemex.miniplaylet.home

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sdk.AuthManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.ralvemex.miniplaylet.*
import com.ralvemex.miniplaylet.mvp.model.BannerList
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.activitys.WatchRecordActivity
import com.ralvemex.miniplaylet.ui.fragment.MainFragment
import com.ralvemex.miniplaylet.video.csj.DramaApiDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.youth.banner.Banner
import config.AppConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTabTest : AppTestBase() {
    private lateinit var ctl: ActivityController<MainActivity>
    private val act get() = ctl.get()
    /**
     * Looked up again on each access, so it follows the activity of the latest start; first throws
     * while no MainFragment is attached.
     */
    private val home get() = act.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment
    /**
     * This is the same service the app's screens use, so the records it reads are the ones the app
     * saved.
     */
    private val api get() = (MintsApplication.context as MintsApplication).getApiService()
    private fun <T : View> v(id: Int): T = act.findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * The flag is set before setup because creation and the first resume already read it; ctl is
     * replaced, so every helper sees only the newest activity.
     */
    private fun start(audit: Int = 0) { AppConfig.auditFlag = audit; ctl = Robolectric.buildActivity(MainActivity::class.java).setup() }
    /**
     * Null until that page's fragment has a view, which lets waitFor poll without throwing.
     */
    private fun page(i: Int) = home.childFragmentManager.findFragmentByTag("f$i")?.view as RecyclerView?
    private fun tap(rv: RecyclerView?, i: Int) = rv!!.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    private fun next(): Intent? = shadowOf(act).nextStartedActivity
    /**
     * Parses the VEDIO_BEAN extra as JSON into VedioBean and returns its id; the default argument
     * consumes the next launch, so two calls read two different intents.
     */
    private fun played(i: Intent? = next()) = Gson().fromJson(i!!.getStringExtra("VEDIO_BEAN"), VedioBean::class.java).vedioId
    private fun banner() = v<Banner<*, *>>(R.id.banner)
    private fun tapBanner(real: Int) {
        // Adapter positions here are real + 1, so the item is moved into view without animation
        // and given 100 ms to bind before its holder is looked up.
        banner().setCurrentItem(real + 1, false); runFor(100)
        // ViewPager2 keeps its RecyclerView as child 0, and the tap goes to the holder at that
        // adapter position.
        tap(banner().viewPager2.getChildAt(0) as RecyclerView, real + 1)
    }
    /**
     * Calls onKeyDown directly, so the activity's own back handling runs as it would for a key
     * press.
     */
    private fun back() = act.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    /** The job: guest start loads user, sign sum, a page per type, banners; refresh; a played video shows in the next (token) start's row and records; banner, draw button, back. */
    @Test
    fun guestStartThenTokenStartWithWatchedRow() {
        start()
        // Page i shows three titles; the refresh later has to bring page 0 back to the same list.
        val titles = listOf(listOf("逆袭重生", "重生千金", "千金战神"), listOf("重生归来", "千金神医", "战神萌宝"), listOf("千金王妃", "战神逆袭", "归来重生"))
        // The sign entry and the three pages load independently, so the wait holds until all of
        // them are in place.
        waitFor { v<View>(R.id.iv_main_sign).isShown && (0..2).map { page(it)?.let(::visibleTexts) } == titles }
        assertEquals(listOf("0.00元", "0个", "9.1元"), listOf(R.id.tv_cash, R.id.tv_gold, R.id.tv_main_signcash).map(::text))
        assertEquals(listOf("推荐", "都市", "古装"), visibleTexts(v(R.id.tablayout)))
        assertEquals(4, banner().realCount)
        // Blanks page 0's titles in place, so only a rebind after the refresh can make them match
        // again.
        page(0)!!.let { p -> (0..2).forEach { p.getChildAt(it).findViewById<TextView>(R.id.tv_video_title).text = "" } }
        val srl = v<SmartRefreshLayout>(R.id.srlMainPage)
        srl.autoRefresh()
        // The refresh counts as done only when its state is back to None and the titles are
        // restored.
        waitFor { srl.state == RefreshState.None && visibleTexts(page(0)!!) == titles[0] }
        tap(page(0), 0)
        val drama = next()
        assertEquals(1000L, played(drama))
        // The detail screen is run from the captured intent, and the wait below shows that playing
        // there saves a watch record.
        Robolectric.buildActivity(DramaApiDetailActivity::class.java, drama).setup()
        waitFor { api.getWatchRecords(HashMap()).blockingFirst().data.list.isNotEmpty() }
        // Lets pending work settle before the second activity is built.
        runFor(600)

        // The second start runs with the user saved by the first, so ll_main_look has a record to
        // show.
        start()
        waitFor { v<View>(R.id.ll_main_look).isShown }
        tap(v(R.id.rv_main_list), 0)
        assertEquals(1000L, played())
        v<View>(R.id.tv_main_watchmore).performClick()
        // The watch-more intent is run as its own activity, and its list must hold the one title
        // watched.
        val records = Robolectric.buildActivity(WatchRecordActivity::class.java, next()).setup().get()
        waitFor { visibleTexts(records.findViewById(R.id.rv_watch_record)) == listOf("逆袭重生") }
        // Real banner 1 starts no activity, while real banner 2 plays video 1010.
        tapBanner(1)
        assertNull(next())
        tapBanner(2)
        assertEquals(1010L, played())
        v<View>(R.id.btn_draw_cash).performClick()
        // The switch to the My tab happens after a delay, so 600 ms pass before tab_tv_my's
        // selected state is checked.
        runFor(600)
        assertTrue(v<View>(R.id.tab_tv_my).isSelected)
        // The first back only toasts and keeps the activity; the second finishes it.
        back()
        assertEquals("再次点击退出迷你短剧", ShadowToast.getTextOfLatestToast())
        assertFalse(act.isFinishing)
        back()
        assertTrue(act.isFinishing)
    }

    /** auditFlag != 0 stops the home load when shown, and the user's data when it answers; a refresh without pages finishes. */
    @Test
    fun auditFlagGate() {
        // With the flag on from creation, no token is saved and no tabs are built.
        start(1)
        runFor(1000)
        assertNull(AuthManager.getInstance().token)
        assertEquals(0, v<TabLayout>(R.id.tablayout).tabCount)
        val srl = v<SmartRefreshLayout>(R.id.srlMainPage)
        // A refresh with no pages must still return to None.
        srl.autoRefresh()
        waitFor { srl.state == RefreshState.None }
        // The flag is cleared only across pause and resume, so the resumed home load runs; it is
        // set back to 1 before the answers arrive, and the tabs still come while the user data is
        // not applied.
        AppConfig.auditFlag = 0
        ctl.pause().resume()
        AppConfig.auditFlag = 1
        waitFor { v<TabLayout>(R.id.tablayout).tabCount == 3 }
        runFor(1000)
        assertNotNull(AuthManager.getInstance().token)
        // "0元" differs from the "0.00元" the first test sees once user data is applied.
        assertEquals("0元", text(R.id.tv_cash))
        assertNull(home.newcomerDialog)
    }

    /** An empty banner answer keeps the banners; an empty record answer hides the watched row. */
    @Test
    fun emptyAnswersKeepBannersAndHideRow() {
        // Logs in and saves a watch record before the activity exists, so the first load already
        // shows the watched row.
        AuthManager.getInstance().saveUser(api.guestLogin(HashMap()).blockingFirst().data)
        api.saveWatchRecord(hashMapOf("vedioId" to 1010, "seeIndex" to 1)).blockingFirst()
        start()
        waitFor { v<View>(R.id.ll_main_look).isShown && banner().realCount == 4 }
        // The empty answers are fed straight into the fragment's callbacks, without any request.
        home.showBanners(BannerList())
        assertEquals(4, banner().realCount)
        home.showBannersLoaded(BannerList())
        assertEquals(View.GONE, v<View>(R.id.ll_main_look).visibility)
    }
}
