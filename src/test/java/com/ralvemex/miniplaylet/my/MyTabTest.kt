/*
 * Checks the My tab of MainActivity. start builds the activity with a chosen auditFlag and
 * restores the flag to 0 right after creation, so later loads are not gated. It can submit rewards
 * through the API before opening the tab. openMy clears tv_task_count before switching, so its
 * wait tells a new load from text left by an earlier one. click lets 600 ms pass after each tap.
 * task reads the action button of a row in recy_tasks, whose text and click depend on the task's
 * status.
 */
package com.ralvemex.miniplaylet.my

import adnetwork.AdNetwork
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.sdk.AuthManager
import com.ralvemex.miniplaylet.AppTestBase
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.activitys.SettingsActivity
import com.ralvemex.miniplaylet.ui.activitys.TaskAwardActivity
import com.ralvemex.miniplaylet.ui.activitys.WebActivity
import com.ralvemex.miniplaylet.ui.fragment.draw.DrawCashDialog
import config.AppConfig
import config.UrlConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MyTabTest : AppTestBase() {
    lateinit var act: MainActivity
    fun text(id: Int) = act.findViewById<TextView>(id).text.toString()
    fun click(id: Int) = act.findViewById<View>(id).performClick().also { runFor(600) }
    fun started() = shadowOf(act).nextStartedActivity
    fun cls(i: Intent) = i.component!!.className
    /**
     * Submits a reward of the given type for the current user through the app's own API service.
     */
    fun reward(type: String) = (act.application as MintsApplication).getApiService()
        .submitReward(hashMapOf<String, Any>("type" to type)).blockingFirst()
    fun list() = act.findViewById<RecyclerView>(R.id.recy_tasks)
    fun task(i: Int) = list().findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(R.id.btn_task_action)

    fun start(audit: Int = 0, vararg rewards: String) {
        AdNetwork.failures = 0
        AppConfig.auditFlag = audit
        act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppConfig.auditFlag = 0
        // With audit on, no token is saved during creation, so there is nothing to wait for; the
        // tab has to log in itself.
        if (audit == 0) waitFor { AuthManager.getInstance().token != null }
        // Rewards go in before the tab opens, so its first load includes them.
        rewards.forEach { reward(it) }
        openMy()
    }

    fun openMy() {
        act.findViewById<TextView>(R.id.tv_task_count)?.text = ""
        click(R.id.tab_rl_my)
        waitFor { text(R.id.tv_task_count).isNotEmpty() && text(R.id.tv_my_id).isNotEmpty() }
        runFor(600)
    }

    /** The job: user, balance, tasks; the video task credits, toasts, reloads; the links open. */
    @Test
    fun myTabShowsUserBalanceTasksAndWatchesVideo() {
        start()
        assertEquals("用户ID:800001", text(R.id.tv_my_id))
        assertEquals("0.00 ≈ 0个", text(R.id.tv_my_money))
        assertEquals("今日剩余10次", text(R.id.tv_task_count))
        assertEquals(6, list().adapter!!.itemCount)
        // The video task credits 100 gold, lowers the remaining count by one and moves the bar to
        // 1.
        click(R.id.btn_task)
        waitFor { text(R.id.tv_task_count) == "今日剩余9次" }
        assertEquals("恭喜获得 +100 金元宝", ShadowToast.getTextOfLatestToast())
        assertEquals(1, act.findViewById<ProgressBar>(R.id.pb_task).progress)
        click(R.id.tv_my_explain)
        started().let {
            assertEquals(WebActivity::class.java.name, cls(it))
            assertEquals(UrlConfig.incomeExplainUrl(), it.getStringExtra("web_url"))
        }
        click(R.id.ll_my_info)
        assertEquals(SettingsActivity::class.java.name, cls(started()))
    }

    /** Cash: yuan then count; gold: count then yuan; radio, reload and draw dialog follow the radio. */
    @Test
    fun cashAndGoldTextFollowTheRadio() {
        // After these two rewards, cash reads 18.88 ≈ 1888个 and gold reads 100 ≈ 1.00元, so one
        // yuan equals 100 gold here.
        start(0, "REWARD_FIRST", "REWARD_DI")
        assertEquals("18.88 ≈ 1888个", text(R.id.tv_my_money))
        click(R.id.rb_my_gold)
        val gold = "100 ≈ 1.00元"
        assertEquals(gold, text(R.id.tv_my_money))
        assertEquals("金元宝余额(个)", text(R.id.tv_my_title))
        // The gold choice survives leaving and reopening the tab.
        click(R.id.tab_rl_main)
        openMy()
        assertEquals(gold, text(R.id.tv_my_money))
        click(R.id.btn_my_draw)
        val d = act.supportFragmentManager.findFragmentByTag("MyFragment") as DrawCashDialog
        // The draw dialog opens on page 1 because the gold radio is checked.
        assertEquals(1, d.requireView().findViewById<ViewPager2>(R.id.vp2_draw).currentItem)
    }

    /** Remaining = max - done; a failed ad falls back to AdLoader; none left: the button does nothing. */
    @Test
    fun remainingCountFallbackAndNoneLeft() {
        // Nine REWARD_DI rewards leave 10 - 9 = 1 remaining.
        start(0, *Array(9) { "REWARD_DI" })
        assertEquals("今日剩余1次", text(R.id.tv_task_count))
        // One failure makes the fallback ad pay the task.
        AdNetwork.failures = 1
        click(R.id.btn_task)
        waitFor { text(R.id.tv_task_count) == "今日剩余0次" }
        // The last task pays +190 here, against +100 for the first one.
        assertEquals("恭喜获得 +190 金元宝", ShadowToast.getTextOfLatestToast())
        // With none left, the button must show no toast at all, which shows as an unchanged toast
        // count.
        val toasts = ShadowToast.shownToastCount()
        click(R.id.btn_task)
        runFor(2000)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    /** No token: login. Task status 0 goes home, 1 opens TaskAwardActivity (claims), 2 does nothing. */
    @Test
    fun loginAndTaskStatusRouting() {
        start(1)
        // The id appears even though no token existed at creation, so the tab logged in.
        assertEquals("用户ID:800001", text(R.id.tv_my_id))
        reward("REWARD_FIRST")
        // Row 0 switches to the home tab.
        task(0).performClick()
        assertTrue(act.findViewById<View>(R.id.tab_tv_main).isSelected)
        runFor(600)
        openMy()
        // After REWARD_FIRST, row 1 can be claimed and starts TaskAwardActivity with LIST_ID 2.
        task(1).performClick()
        val intent = started()
        assertEquals(TaskAwardActivity::class.java.name, cls(intent))
        assertEquals(2, intent.getIntExtra("LIST_ID", 0))
        val aw = Robolectric.buildActivity(TaskAwardActivity::class.java, intent).setup().get()
        fun awText(id: Int) = aw.findViewById<TextView>(id).text.toString()
        assertEquals("+50红包", awText(R.id.tv_task_award))
        // The award screen claims by itself once shown and reports 50 red packets and 0 gold.
        waitFor { awText(R.id.tv_task_award_result) == "已到账: 50红包 0金元宝" }
        click(R.id.tab_rl_main)
        openMy()
        // Once claimed, row 1 reads as claimed and a tap starts nothing.
        assertEquals("已领取", task(1).text.toString())
        task(1).performClick()
        assertNull(started())
    }
}
