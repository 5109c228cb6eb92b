/*
 * Exercises the music tab's quiz. openTab builds MainActivity, waits for a token, switches to the
 * tab and waits for progress 0/5. Each test then answers inside the DPDrawFragment placed in
 * draw_style1_frame. answer reads the fragment's quizHandler to find the right option, clicks
 * option 0 or 1, and checks that the handler recorded the pick, so right and wrong answers are
 * chosen without knowing the questions. Rewards are followed through the tab's texts, through
 * launches taken from the started queue, and through onActivityResult calls made directly.
 */
package com.ralvemex.miniplaylet.music

import adnetwork.AdNetwork
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.sdk.AuthManager
import com.bytedance.sdk.dp.DPDrawFragment
import com.ralvemex.miniplaylet.AppTestBase
import com.ralvemex.miniplaylet.R.id
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.activitys.NineActivity
import com.ralvemex.miniplaylet.ui.activitys.SongAwardActivity
import com.ralvemex.miniplaylet.ui.fragment.MusicFragment
import config.AppConfig
import io.reactivex.disposables.Disposable
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MusicTest : AppTestBase() {
    private lateinit var ctl: ActivityController<MainActivity>
    private val main get() = ctl.get()
    /**
     * Uses firstOrNull so view and text can be polled before the fragment exists, while music
     * asserts that it does.
     */
    private fun frag() = main.supportFragmentManager.fragments.firstOrNull { it is MusicFragment }
    private val music get() = frag()!!
    private val draw get() = music.childFragmentManager.findFragmentById(id.draw_style1_frame) as DPDrawFragment

    private fun view(v: Int) = frag()?.view?.findViewById<View>(v)
    /**
     * A missing view yields the string "null", so waits on text keep polling instead of throwing.
     */
    private fun text(vararg v: Int) = v.map { (view(it) as TextView?)?.text.toString() }
    private fun shown(v: Int) = view(v)!!.isShown
    private fun quiz(v: Int) = draw.requireView().findViewById<View>(v)
    /**
     * Falls back to the activity's views for ids outside the fragment, such as the bottom tabs.
     */
    private fun click(v: Int) = (view(v) ?: main.findViewById(v)).performClick()
    private fun progress(done: Int) = waitFor { text(id.tv_open_cash_progress) == listOf("$done/5") }

    private fun openTab() {
        AppConfig.auditFlag = 0
        AdNetwork.failures = 0
        ctl = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { AuthManager.getInstance().token != null }
        click(id.tab_rl_music)
        progress(0)
    }

    private fun answer(right: Boolean, next: Boolean = true) {
        if (next) draw.nextQuestion()
        val h = draw.quizHandler
        // There are two options, so the wrong index is 1 - correctIndex: correctIndex 0 picks
        // option 1.
        val i = if (right) h.correctIndex else 1 - h.correctIndex
        quiz(if (i == 0) id.rl_option0 else id.rl_option1).performClick()
        assertEquals(i, h.picked)
    }

    private fun started(cls: Class<*>): Intent {
        var i: Intent? = null
        // Drains the started queue until a launch of cls appears and keeps that intent; launches
        // of other classes read before it are dropped.
        waitFor { shadowOf(main).nextStartedActivity?.also { i = it }?.component?.className == cls.name }
        return i!!
    }

    /** The job: a right answer credits and reloads the info; the "more" pop pays via SongAwardActivity. */
    @Test
    fun rightAnswerAndMorePop() {
        openTab()
        assertEquals(listOf("0.00元", "0个", "再答5题立即提现"), text(id.tv_cash, id.tv_gold, id.tv_open_cash_info))
        click(id.rl_open_cash)
        // next = false answers the question already on screen when the tab opened.
        answer(true, next = false)
        progress(1)
        assertEquals(listOf("0.20元", "200个", "再答4题立即提现", "+20", "+200"),
            text(id.tv_cash, id.tv_gold, id.tv_open_cash_info, id.tv_cash_reward, id.tv_gold_reward))
        // The pop's countdown must read 1 to 8 seconds, with an optional leading space.
        assertTrue((quiz(id.quiz_tv_pop) as TextView).text.matches(Regex(" ?[1-8]S后消失")) && quiz(id.quiz_ll_pop).isShown)
        assertNull(shadowOf(main).nextStartedActivity)
        quiz(id.quiz_ll_pop).performClick()
        val award = started(SongAwardActivity::class.java)
        // The more pop hands 12 packets and 120 gold to SongAwardActivity.
        assertEquals(12 to 120, award.getIntExtra("SONG_REDPACKET", 0) to award.getIntExtra("SONG_YUANBAO", 0))
        val a = Robolectric.buildActivity(SongAwardActivity::class.java, award).setup().get()
        a.findViewById<View>(id.btn_song_award).performClick()
        // The award screen's result intent is delivered to MainActivity as the result of that
        // launch, and the reward row then shows those amounts.
        shadowOf(main).receiveResult(award, RESULT_OK, shadowOf(a).resultIntent)
        assertEquals(listOf("+12", "+120"), text(id.tv_cash_reward, id.tv_gold_reward))
        assertTrue(shown(id.cl_reward))
    }

    /** A wrong answer is only reported; a result without amounts adds nothing; draw buttons open My. */
    @Test
    fun wrongAnswerAndZeroAmounts() {
        openTab()
        answer(false, next = false)
        // A wrong pick shows quiz_iv; within 2 s no pop is showing, and cash and progress are
        // unchanged.
        assertTrue(quiz(id.quiz_iv).isShown)
        runFor(2000)
        assertFalse(quiz(id.quiz_ll_pop).isShown)
        assertEquals(listOf("0.00元", "0/5"), text(id.tv_cash, id.tv_open_cash_progress))
        // A cancelled result with no intent must not show the reward row; a result with only
        // SONG_YUANBAO adds 50 gold and shows only the gold reward.
        music.onActivityResult(12867, 0, null)
        assertFalse(shown(id.cl_reward))
        music.onActivityResult(12867, RESULT_OK, Intent().putExtra("SONG_YUANBAO", 50))
        assertEquals(listOf("0.00元", "50个"), text(id.tv_cash, id.tv_gold))
        assertTrue(shown(id.tv_gold_reward) && !shown(id.tv_cash_reward))
        // Both draw buttons select tab 3; the music tab is reopened between them because the first
        // click leaves it.
        click(id.btn_draw_gold)
        assertEquals(3, AppConfig.currentTab)
        click(id.tab_rl_music)
        click(id.btn_draw_cash)
        assertEquals(3, AppConfig.currentTab)
    }

    /** Pop expiry (a second pop outlives the first one's timer); nextIsAd pays via the ALL ad (fallback; none if both fail); 5 right: NineActivity withdraws. */
    @Test
    fun nextIsAdAndNine() {
        openTab()
        answer(true, next = false)
        progress(1)
        answer(true)
        progress(2)
        // 8.5 s is longer than the 8 S longest countdown, so the pop from the second answer is
        // gone by then.
        runFor(8500)
        assertFalse(quiz(id.quiz_ll_pop).isShown)
        draw.nextQuestion()
        // After two right answers, the next question marks the right option with a red box.
        assertTrue(quiz(if (draw.quizHandler.correctIndex == 0) id.quiz_iv_redbox0 else id.quiz_iv_redbox1).isShown)
        // When both the ad and its fallback fail, answering that question only toasts, and
        // progress stays at 2.
        AdNetwork.failures = 2
        answer(true, next = false)
        waitFor { ShadowToast.getTextOfLatestToast() == "广告太火爆了，请稍候再试" }
        // With one failure the fallback ad pays, progress reaches 3, and no dialog or pop is left
        // showing.
        AdNetwork.failures = 1
        answer(true)
        progress(3)
        assertFalse(ShadowDialog.getLatestDialog().isShowing || quiz(id.quiz_ll_pop).isShown)
        // The ad question credits +45, which brings cash to 0.90元.
        assertEquals(listOf("+45", "0.90元"), text(id.tv_cash_reward, id.tv_cash))
        for (n in 4..5) { answer(true); progress(n) }
        // At 5/5 the info text hides and NineActivity starts with draw id music_1 and 0.3; tapping
        // rl_open_cash again starts it with the same id.
        assertFalse(shown(id.tv_open_cash_info))
        val nine = started(NineActivity::class.java)
        assertEquals("music_1" to "0.3", nine.getStringExtra("DRAW_ID") to nine.getStringExtra("CASH"))
        click(id.rl_open_cash)
        assertEquals("music_1", started(NineActivity::class.java).getStringExtra("DRAW_ID"))
        // Running NineActivity withdraws, and after the tab is reopened progress is back at 0/5.
        Robolectric.buildActivity(NineActivity::class.java, nine).setup()
        runFor(500)
        click(id.tab_rl_main)
        click(id.tab_rl_music)
        progress(0)
    }

    /** Leaving right after a reward: the coins' pending steps and the quiz's bus subscription end with the view. */
    @Test
    fun leavingRightAfterARewardIsQuiet() {
        openTab()
        music.onActivityResult(12867, RESULT_OK, Intent().putExtra("SONG_YUANBAO", 50))
        // Keeps the quiz's root view so its tag can still be read after the fragment's view is
        // gone.
        val quizView = (draw.requireView() as ViewGroup).getChildAt(0)
        ctl.pause().stop().destroy()
        runFor(2000)
        // The quiz stores its bus subscription as a tag under the quiz_ll_pop id, and it must be
        // disposed once the activity is destroyed.
        assertTrue((quizView.getTag(id.quiz_ll_pop) as Disposable).isDisposed)
    }
}
