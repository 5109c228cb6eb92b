/*
 * Drives the withdrawal dialog from the My tab against the backend replacement, with ad failures
 * and Alipay authorisation controlled by the test. The helpers start the app, open the dialog on
 * either page, read the items' selection from their background colour and tap a view before
 * letting time run. One test follows the red-packet page through the item statuses named in its
 * comment. The other covers the gold page, its statuses and the two pay types.
 */
package com.ralvemex.miniplaylet.draw

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sdk.AuthManager
import app.sdk.PlayRecordManager
import com.alipay.sdk.app.AuthTask
import com.google.android.material.tabs.TabLayout
import com.ralvemex.miniplaylet.AppTestBase
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.DrawInfoBean
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.ui.activitys.DrawProgressActivity
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.fragment.draw.DrawCashDialog
import com.ralvemex.miniplaylet.ui.fragment.draw.DrawCashFragment
import com.ralvemex.miniplaylet.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawCashTest : AppTestBase() {
    private lateinit var main: MainActivity
    private lateinit var dialog: DrawCashDialog

    private fun start() {
        adnetwork.AdNetwork.failures = 0
        // Null lets authorisation succeed; a code such as "6001" makes it fail, with the code in
        // the toast.
        AuthTask.refuseWith(null)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the app's own guest login to store a token.
        waitFor { AuthManager.getInstance().token != null }
        main.findViewById<View>(R.id.tab_rl_my).performClick()
        runFor(500)
    }

    private fun open(gold: Boolean = false): DrawCashFragment {
        if (gold) main.findViewById<View>(R.id.rb_my_gold).performClick()
        main.findViewById<View>(R.id.btn_my_draw).performClick()
        runFor(1000)
        // The dialog is looked up by the tag "MyFragment".
        dialog = main.supportFragmentManager.findFragmentByTag("MyFragment") as DrawCashDialog
        return page(if (gold) 1 else 0)
    }

    /**
     * ViewPager2's FragmentStateAdapter tags its fragments "f" plus the item id, which here is the
     * page index.
     */
    private fun page(i: Int) = dialog.childFragmentManager.findFragmentByTag("f$i") as DrawCashFragment
    private fun texts(v: View) = visibleTexts(v).joinToString("|")
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun item(p: DrawCashFragment, i: Int): View = p.requireView().findViewById<RecyclerView>(R.id.ry_draw)
        .findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.root_view)
    /**
     * Needs six laid-out items, because findViewHolderForAdapterPosition with !! fails for any
     * item that has no view.
     */
    private fun selected(p: DrawCashFragment) = (0..5).filter {
        (item(p, it).background as GradientDrawable).color!!.defaultColor == main.getColor(R.color.draw_item_selected)
    }
    private fun tap(p: DrawCashFragment, id: Int = R.id.btn_draw) {
        p.requireView().findViewById<View>(id).performClick()
        runFor(600)
    }
    /**
     * Switches to the gold tab and back; the tests do this to get fresh data on the red-packet
     * page.
     */
    private fun reload() {
        val tabs = dialog.requireView().findViewById<TabLayout>(R.id.tab_draw)
        tabs.getTabAt(1)!!.view.performClick(); runFor(500)
        tabs.getTabAt(0)!!.view.performClick(); runFor(1000)
    }

    /** The job: My tab -> draw, red-packet page; earn (11), authorise, withdraw after the video (1; no video, no withdraw), daily limit (13); a shorter reload selects its first item. */
    @Test
    fun withdrawFromMyTab() {
        start()
        val p = open()
        assertTrue(texts(dialog.requireView()).startsWith("红包提现|金元宝提现|"))
        assertTrue(texts(p.requireView()).let { it.startsWith("红包余额(元)|0.00≈ 0个|0.3元|每日限提|1") && it.contains("看剧5部") })
        assertTrue(texts(p.requireView()).endsWith("支付宝|微信|立即赚钱"))
        assertEquals(3, (p.requireView().findViewById<RecyclerView>(R.id.ry_draw).layoutManager as GridLayoutManager).spanCount)
        // The first item starts selected.
        assertEquals(listOf(0), selected(p))
        tap(p)
        waitFor { toast() == "恭喜获得 +100 红包" }
        assertTrue(texts(p.requireView()).let { it.contains("1.00≈ 100个") && it.endsWith("去提现") })
        tap(p)
        waitFor { toast() == "支付宝授权成功" }
        reload()
        // With ad failures set, the next tap gets the ad-failure toast and no withdrawal happens;
        // the tap after it withdraws.
        adnetwork.AdNetwork.failures = 2
        tap(p)
        waitFor { toast() == "广告太火爆了，请稍候再试" }
        tap(p)
        waitFor { toast() == "发起提现成功" }
        reload()
        // 1.00 minus the 0.3 of the first item leaves 0.70.
        assertTrue(texts(p.requireView()).contains("0.70≈ 70个"))
        tap(p)
        // The daily-limit toast shows at once, so the test reads it without waitFor.
        assertEquals("每日限提1次", toast())
        item(p, 5).performClick()
        // Item 5 is selected when a one-item list arrives, so the selection falls back to item 0,
        // and its status 12 sets the button text.
        p.updateRedPacketInfo(DrawInfoBean(list = mutableListOf(DrawInfoBean.DrawInfoItemBean(status = 12))))
        assertTrue(texts(p.requireView()).endsWith("去赚钱"))
    }

    /** Gold page from the checked radio: 21 opens the progress, 11 earns gold keeping the selection, the pay type, 12 goes home. */
    @Test
    fun goldStatusesSelectionAndPayType() {
        start()
        // Two saved watch records give the "2/5" progress checked below.
        listOf(1000L, 1001L).forEach { PlayRecordManager.getInstance().save(VedioBean(vedioId = it)) }
        runFor(500)
        val p = open(gold = true)
        assertTrue(texts(p.requireView()).startsWith("金元宝余额(个)|0≈ 0.00元|"))
        item(p, 1).performClick()
        tap(p)
        // Builds the activity from the intent the tap started.
        val progress = Robolectric.buildActivity(DrawProgressActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("REWARD_DI|2/5", texts(progress.findViewById(android.R.id.content)))
        item(p, 5).performClick()
        // Each tap earns 100 + 10·i gold, which sums to 1000 + 450 = 1450 over ten taps, shown as
        // 14.50元.
        for (i in 0..9) {
            tap(p)
            waitFor { toast() == "恭喜获得 +${100 + 10 * i} 金元宝" }
            runFor(100)
            assertEquals(listOf(5), selected(p))
        }
        assertTrue(texts(p.requireView()).startsWith("金元宝余额(个)|1450≈ 14.50元|") && texts(p.requireView()).endsWith("去赚钱"))
        item(p, 0).performClick()
        tap(p, R.id.rb_wechat)
        val shown = ShadowToast.shownToastCount()
        tap(p)
        // With WeChat chosen, tapping shows no toast at all.
        assertEquals(shown, ShadowToast.shownToastCount())
        tap(p, R.id.rb_alipay)
        AuthTask.refuseWith("6001")
        tap(p)
        waitFor { toast() == "支付宝授权失败 6001" }
        item(p, 5).performClick()
        tap(p)
        // Status 12 on item 5 closes the dialog and selects the home tab.
        assertFalse(dialog.isAdded)
        assertTrue(main.findViewById<View>(R.id.tab_tv_main).isSelected)
    }
}
