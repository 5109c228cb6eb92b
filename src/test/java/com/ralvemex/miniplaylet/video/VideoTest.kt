/*
 * Drives the short-video screens under Robolectric against the app's own services. Each test logs
 * in through a fresh MainActivity, fetches a video of the wanted createType from the list endpoint
 * and launches it with VideoLauncher. It then swipes, clicks and reads views to check the episode
 * list, the locked block, unlocking, the episode picker and the VIP dialog. The fields hold shared
 * state: video() sets main and tx() sets a, so video() must run first, and sv, rv and items() only
 * work once tx() has built the player screen.
 */
package com.ralvemex.miniplaylet.video

import adnetwork.AdNetwork
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sdk.AuthManager
import app.sdk.VideoLauncher
import com.bytedance.sdk.dp.DPSdk
import com.ralvemex.miniplaylet.*
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.widgets.*
import com.ralvemex.miniplaylet.utils.CacheUtils
import com.ralvemex.miniplaylet.video.csj.*
import com.ralvemex.miniplaylet.video.tx.*
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog.getShownDialogs
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast.*

@RunWith(RobolectricTestRunner::class)
class VideoTest : AppTestBase() {
    private lateinit var main: MainActivity
    private lateinit var a: TxVideoActivity
    // Both getters look the views up again on every read, so after tx() builds a new
    // TxVideoActivity they follow it; rv expects the RecyclerView to be the view's first child.
    private val sv get() = a.findViewById<SuperShortVideoView>(R.id.super_short_video_view)
    private val rv get() = sv.getChildAt(0) as RecyclerView
    // episode * 10 + item type (1 player, 2 locked block)
    private fun items() = sv.data.map { it.video!!.vedioIndex * 10 + it.itemType }
    // The count covers every dialog shown so far in the test, not just the latest ones, so tests
    // compare counts taken before and after a step.
    private fun vips() = getShownDialogs().count { it is VipCountDialog }

    // Builds a new MainActivity, waits for the login token, then blocks on the first emission of
    // the list for type "推荐". It picks the first video whose createType and recommend flag match,
    // and first() throws if there is none.
    private fun video(type: Int, rec: Boolean = false): VedioBean {
        main = buildActivity(MainActivity::class.java).setup().get()
        waitFor { AuthManager.getInstance().token != null }
        return (MintsApplication.context as MintsApplication).getApiService().getVideoList(hashMapOf("type" to "推荐"))
            .subscribeOn(Schedulers.io()).blockingFirst().data.list.first { it.createType == type && it.isRecommendVedio == rec }
    }

    // Takes the intent that VideoLauncher started from main and adds VEDIO_NEXT. It checks that
    // the intent targets TxVideoActivity, builds the activity from it and waits for data. It
    // returns the position the player opened at.
    private fun tx(v: VedioBean, next: Boolean = false): Int {
        VideoLauncher.startVideo(main, v)
        val i = shadowOf(main).nextStartedActivity.putExtra("VEDIO_NEXT", next)
        assertEquals(TxVideoActivity::class.java.name, i.component!!.className)
        a = buildActivity(TxVideoActivity::class.java, i).setup().get()
        waitFor { sv.data.isNotEmpty() }
        return sv.currentPosition
    }

    // Scrolls one page height at a time and waits after each scroll for the position to move on.
    // It never scrolls back, so a pos behind the current one returns that item's view without
    // moving. By default it goes to the last item, the locked block while any episodes stay
    // locked.
    private fun swipeTo(pos: Int = sv.data.size - 1): View {
        while (sv.currentPosition < pos) sv.currentPosition.let { rv.smoothScrollBy(0, rv.height); waitFor { sv.currentPosition > it } }
        waitFor { rv.findViewHolderForAdapterPosition(pos) != null }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    // A successful unlock is seen as a change in items(). A failed one should change nothing, so
    // it only runs the looper for 500 ms.
    private fun unlock(ok: Boolean = true) {
        val n = items()
        swipeTo().findViewById<View>(R.id.unlock).performClick()
        if (ok) waitFor { items() != n } else runFor(500)
    }

    @Test // the backend serves the cover it names
    fun firstEpisodeCoverHoldsTheImage() {
        tx(video(2))
        val cover = swipeTo(0).findViewById<ImageView>(R.id.iv_cover)
        waitFor { cover.drawable != null }
    }

    @Test
    fun dramaOpensThroughTheSdkOrToasts() {
        val v = video(1)
        VideoLauncher.startVideo(main, v)
        val d = buildActivity(DramaApiDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val t = visibleTexts(d.findViewById(android.R.id.content))
        assertEquals(listOf("短剧 ${v.thirdId}", true, v.title), listOf(t[0], t[1].startsWith("共"), t[2]))
        val n = shownToastCount()
        VideoLauncher.startVideo(main, null)
        DPSdk.init(null, null, null); DpSdkManager.start()
        VideoLauncher.startVideo(main, v)
        assertEquals(listOf(n + 2, "网络错误！", null), listOf(shownToastCount(), getTextOfLatestToast(), shadowOf(main).nextStartedActivity))
    }

    @Test
    fun ownEpisodesPlayRecordUnlockAndClose() {
        // Five free players plus a block come first. Reaching position 2 must store seeIndex 3,
        // one more than the position. One unlock inserts episodes 6 to 8 ahead of the block.
        val v = video(2)
        tx(v)
        assertEquals(listOf(11, 21, 31, 41, 51, 12), items())
        assertEquals("共${v.vedioTotal}集  更新中", a.findViewById<TextView>(R.id.episode_tv).text)
        swipeTo(2)
        assertTrue(CacheUtils.instance.getString("LOCAL_VEDIO")!!.contains("\"seeIndex\":3"))
        unlock()
        assertEquals(listOf(61, 71, 81, 12), items().drop(5))
        a.findViewById<View>(R.id.close_iv).performClick()
        assertTrue(a.isFinishing)
        val home = buildActivity(MainActivity::class.java).setup().get()
        waitFor { visibleTexts(home.findViewById(R.id.rv_main_list)).contains(v.title) }
    }

    @Test
    fun startIndexIsClamped() {
        // at() changes the same bean each time and rebuilds the activity. A seeIndex of 3 opens at
        // position 2. A seeIndex of 0 or one past the total opens at 0. A seeIndex of 8 lands on
        // position 5, the block after the five unlocked episodes.
        val v = video(2)
        fun at(see: Int) = tx(v.apply { seeIndex = see })
        assertEquals(listOf(2, 0, 0, 5), listOf(at(3), at(0), at(v.vedioTotal + 2), at(8)))
        // With VEDIO_NEXT set, recommendIndex 7 is expected to open at position 4.
        v.recommendIndex = 7
        assertEquals(4, tx(v, true))
    }

    @Test
    fun lockedBlockTextsAndUnlockFallback() {
        // The block texts name the next three episodes, 6 to 8, and after one unlock they name 9
        // to 11.
        val v = video(2)
        tx(v)
        fun block() = visibleTexts(swipeTo()).take(3)
        assertEquals(listOf("解锁${v.title}·第6-8集", "看激励视频解锁3集剧情\n请按照顺序解锁", "查看激励视频"), block())
        // With two pending ad failures the click leaves six items and shows the busy toast. With
        // one pending failure the unlock still goes through.
        AdNetwork.failures = 2
        unlock(false)
        assertEquals(listOf("广告太火爆了，请稍候再试", 6), listOf(getTextOfLatestToast(), sv.data.size))
        AdNetwork.failures = 1
        unlock()
        assertEquals("解锁${v.title}·第9-11集", block()[0])
        // Unlocks until the last item is no longer a block; every episode from 1 to vedioTotal
        // must then be a player.
        while (sv.data.last().itemType == 2) unlock()
        assertEquals((1..v.vedioTotal).map { it * 10 + 1 }, items())
    }

    @Test // recommended: the block offers all episodes through VIP, no unlock; a finished video says so
    fun recommendedBlockAndFinished() {
        val v = video(2, true)
        tx(v)
        assertEquals("共${v.vedioTotal}集  已完结", a.findViewById<TextView>(R.id.episode_tv).text)
        assertEquals(listOf("解锁${v.title}·全集", "开通VIP"), visibleTexts(swipeTo()).take(2))
    }

    // Runs the looper for 600 ms, then opens the episode dialog from fm_bottom and clicks entry
    // pos. The dialog must close, and the method returns where the player moved to.
    private fun pick(pos: Int): Int {
        runFor(600)
        a.findViewById<View>(R.id.fm_bottom).performClick()
        val d = getShownDialogs().last { it is VideoEpisodeDialog }
        val list = d.findViewById<RecyclerView>(R.id.rv_episodes)
        waitFor { list.findViewHolderForAdapterPosition(pos) != null }
        list.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        assertFalse(d.isShowing)
        return sv.currentPosition
    }

    @Test
    fun episodePickerScrolls() {
        tx(video(2))
        // Entry 3 lands on position 3. Entry 10 is past the five unlocked episodes and lands on
        // the block at 5.
        assertEquals(listOf(3, 5), listOf(pick(3), pick(10)))
    }

    @Test // in touch mode, as on a device, a locked episode picked before any swipe keeps the block on screen
    fun pickedLockedEpisodeShowsTheBlock() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true)
        tx(video(2))
        pick(10)
        runFor(1500)
        val lm = rv.layoutManager as LinearLayoutManager
        assertEquals(5, lm.findFirstCompletelyVisibleItemPosition())
        assertTrue(lm.findViewByPosition(5)!!.findViewById<View>(R.id.unlock).isShown)
    }

    @Test
    fun vipTipWithinTipMaxNeverForEpisodeOne() {
        tx(video(2))
        swipeTo(1)
        val one = vips()
        unlock()
        unlock()
        val n = vips()
        swipeTo(9)
        val ten = vips()
        swipeTo(10)
        assertEquals(listOf(1, n + 1, n + 1), listOf(one, ten, vips()))
    }
}
