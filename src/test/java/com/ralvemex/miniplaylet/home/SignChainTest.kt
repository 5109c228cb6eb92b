/*
 * Walks the newcomer and daily sign-in cash chain on the home tab. start waits for the newcomer
 * dialog and for all three home pages. Later steps read whichever dialog Robolectric recorded
 * last, so each helper first waits for the expected dialog type or view. loading runs the started
 * LoadingActivity and returns its caption, which tells which reward step was reached. Backend
 * failures come from pointing UrlConfig.baseUrl at another BackendServer, or at a stopped one,
 * around a click. AdNetwork.failures and AuthTask.refuseWith set how the ad and Alipay steps
 * behave.
 */
package com.ralvemex.miniplaylet.home

import adnetwork.AdNetwork
import android.app.Dialog
import android.app.ProgressDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.alipay.sdk.app.AuthTask
import com.ralvemex.miniplaylet.AppTestBase
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.activitys.LoadingActivity
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.activitys.WebActivity
import com.ralvemex.miniplaylet.ui.fragment.MainFragment
import com.ralvemex.miniplaylet.ui.widgets.DrawAlipayDialog
import com.ralvemex.miniplaylet.ui.widgets.NewcomerDialog
import com.ralvemex.miniplaylet.ui.widgets.SignDrawDialog
import config.AppConfig
import config.UrlConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignChainTest : AppTestBase() {
    private lateinit var main: MainActivity
    /**
     * Returns the latest dialog even after it has closed, which is why callers wait for a type or
     * view before trusting it.
     */
    private fun dlg(): Dialog = ShadowDialog.getLatestDialog()
    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    private fun click(id: Int) = main.findViewById<View>(id).performClick()
    private fun toast(t: String) = waitFor { ShadowToast.getTextOfLatestToast() == t }
    private fun page(i: Int) = (main.supportFragmentManager.fragments.first { it is MainFragment } as MainFragment)
        .childFragmentManager.findFragmentByTag("f$i")?.view as RecyclerView?
    private fun loadings() = ShadowDialog.getShownDialogs().filterIsInstance<ProgressDialog>()

    private fun start(): Dialog {
        // Resets the gate and the ad failure count, since tests change both.
        AppConfig.auditFlag = 0; AdNetwork.failures = 0
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The first home pages have loaded too, so no late page load meets a backend a test switches to.
        waitFor { ShadowDialog.getLatestDialog() is NewcomerDialog && (0..2).all { (page(it)?.adapter?.itemCount ?: 0) > 0 } }
        return dlg()
    }

    private fun signDialog(): Dialog {
        // The view lookup is nullable because another dialog may be the latest; the wait passes
        // only once btn_sign_drawcash is shown.
        waitFor { dlg().findViewById<View?>(R.id.btn_sign_drawcash)?.isShown == true }
        return dlg()
    }

    private fun loading(): String {
        // peek leaves the intent in the queue while polling; the next line then takes it and runs
        // it as a LoadingActivity.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(LoadingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            .findViewById<TextView>(R.id.tv_loading_text).text.toString()
    }

    /**
     * Each cash step shows a DrawAlipayDialog with the amount, then a SignDrawDialog with what
     * remains; for example 0.20 paid with 8.90 left means 9.10 before the step, and 0.10 with 8.80
     * left means 8.90.
     */
    private fun cash(c: String, rest: String): Dialog {
        waitFor { dlg() is DrawAlipayDialog }
        assertEquals(c, dlg().text(R.id.tv_alipay_cash))
        waitFor { dlg() is SignDrawDialog }
        assertEquals(rest, dlg().text(R.id.tv_sign_draw_sur))
        return dlg()
    }

    @Test // newcomer ad, packets, sign dialog, rules link, Alipay auth, both cash steps; once authorised, draw closes at once
    fun newUserChain() {
        val nd = start()
        assertEquals("18.88元", nd.text(R.id.tv_newcomer_reward))
        val rl = main.findViewById<ViewGroup>(R.id.rl)
        // Counts views added to rl after the reward; the child count must end where it started, so
        // every added view is removed again.
        val n = rl.childCount
        var flown = 0
        rl.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(p: View, c: View) { flown++ }
            override fun onChildViewRemoved(p: View, c: View) {}
        })
        nd.click(R.id.btn_newcomer_get)
        toast("恭喜获得 +1888 红包")
        assertFalse(nd.isShowing)
        val sd = signDialog()
        runFor(1000)
        // Four views were added, and all were gone within the second.
        assertEquals(4 to n, flown to rl.childCount)
        sd.click(R.id.tv_sign_userpact)
        val web = shadowOf(main).nextStartedActivity
        // The rules link opens WebActivity with the withdraw-rules URL.
        assertEquals(WebActivity::class.java.name to UrlConfig.withdrawRuleUrl(), web.component!!.className to web.getStringExtra("web_url"))
        // The first draw click authorises with Alipay, then starts the loading screen for 0.3元,
        // which the two cash steps pay as 0.20 + 0.10.
        sd.click(R.id.btn_sign_drawcash)
        toast("支付宝授权成功")
        assertEquals("0.3元现金马上到账", loading())
        assertFalse(sd.isShowing)
        cash("0.20元", "还有8.90元待领取")
        assertEquals("正在为您发放奖励..", loading())
        cash("0.10元", "还有8.80元待领取")
        click(R.id.tab_rl_my)
        click(R.id.tab_rl_main)
        runFor(2000)
        click(R.id.iv_main_sign)
        val sd2 = signDialog()
        // Once the user is authorised, the draw click skips Alipay: the dialog closes at once and
        // the loading screen names 0.5元.
        sd2.click(R.id.btn_sign_drawcash)
        assertFalse(sd2.isShowing)
        assertEquals("0.5元现金马上到账", loading())
    }

    @Test // Alipay refusal, a refused upload, a failed upload: each reports, nothing goes on
    fun alipayFailures() {
        start()
        click(R.id.iv_main_sign)
        val sd = signDialog()
        // Alipay refuses with code 6001, and the toast reports that code.
        AuthTask.refuseWith("6001")
        sd.click(R.id.btn_sign_drawcash)
        toast("支付宝授权失败 6001")
        val other = BackendServer.start()
        // baseUrl is switched just after the click, and the expected toast carries the other
        // server's refusal message.
        sd.click(R.id.btn_sign_drawcash)
        UrlConfig.baseUrl = other.url
        toast("支付宝授权失败 登录已失效，请重新登录")
        // Once that server is stopped, the same switch makes the request fail to connect, which
        // gives the generic failure toast.
        other.stop()
        UrlConfig.baseUrl = server.url
        sd.click(R.id.btn_sign_drawcash)
        UrlConfig.baseUrl = other.url
        toast("支付宝授权失败 授权失败！")
        // After all three failures the sign dialog is still open and nothing was started.
        runFor(3000)
        assertTrue(sd.isShowing)
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test // a refused auth-URL request shows the backend's message; an unreachable one, the failure
    fun authUrlRefused() {
        start()
        click(R.id.iv_main_sign)
        val sd = signDialog()
        val other = BackendServer.start()
        // Here baseUrl is switched before the click, so the auth-URL request itself meets the
        // other server; its message is shown without the Alipay prefix.
        UrlConfig.baseUrl = other.url
        sd.click(R.id.btn_sign_drawcash)
        toast("登录已失效，请重新登录")
        other.stop()
        // A stopped server no connection was kept to, so the request is refused at once.
        UrlConfig.baseUrl = BackendServer.start().also { it.stop() }.url
        sd.click(R.id.btn_sign_drawcash)
        toast("支付宝授权失败 授权失败！")
    }

    @Test // failed ad -> AdLoader under loading; failed fallback toasts, stops; clicked dialog 0 runs once
    fun adFallback() {
        val nd = start()
        // With two failures the newcomer ad and its fallback both fail, so the step ends at the
        // busy toast.
        AdNetwork.failures = 2
        nd.click(R.id.btn_newcomer_get)
        toast("广告太火爆了，请稍候再试")
        runFor(3000)
        // Exactly one progress dialog was used, carrying the video-fetching message; it is closed
        // and still the latest dialog, so no reward dialog followed it.
        val pd = loadings().single()
        assertEquals("正在获取视频", shadowOf(pd).message)
        assertTrue(pd === dlg() && !pd.isShowing)
        // With one failure the ad fails but the fallback pays, so the chain goes on.
        AdNetwork.failures = 1
        click(R.id.iv_main_sign)
        signDialog().click(R.id.btn_sign_drawcash)
        loading()
        // Clicking btn_sign_draw on the first cash dialog runs its ad; a second closed progress
        // dialog shows that the fallback ran once for it.
        cash("0.20元", "还有8.90元待领取").click(R.id.btn_sign_draw)
        assertTrue(loadings().size == 2 && loadings().none { it.isShowing })
        assertEquals("正在为您发放奖励..", loading())
        cash("0.10元", "还有8.80元待领取")
        // No launch follows the second cash step.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test // past day 7 the sign entry opens draw dialog 2; its button loads, then the FORCASH_SIGN_AFTER7 ad is credited
    fun afterDay7() {
        start()
        val api = (MintsApplication.context as MintsApplication).getApiService()
        // Withdraws units sign_1 to sign_7 twice each, like the two cash steps of newUserChain;
        // every call must answer 200.
        for (d in 1..7) repeat(2) { assertEquals(200, api.withdraw(hashMapOf("unitId" to "sign_$d")).blockingFirst().status) }
        runFor(600)
        // A fresh activity is built so the home reads the state after seven days.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.findViewById<View>(R.id.iv_main_sign).isShown }
        click(R.id.iv_main_sign)
        val sd = dlg() as SignDrawDialog
        assertEquals("今日签到现金待领取", sd.text(R.id.tv_sign_draw_title))
        // Set to -1 so the wait for 0 can only pass once the credit writes it.
        AppConfig.rewardCoin = -1
        sd.click(R.id.btn_sign_draw)
        assertEquals(false to "正在为您发放奖励..", sd.isShowing to loading())
        waitFor { AppConfig.rewardCoin == 0 }
        runFor(1000)
        // The same SignDrawDialog is still the latest, so no other dialog opened after the credit.
        assertSame(sd, dlg())
    }
}
