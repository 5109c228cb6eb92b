/*
 * Tests the red-packet group chat tab. openTab resets ad failures and the Alipay refusal, builds
 * MainActivity, waits for a token, switches to the tab and waits for the first page of messages.
 * Messages are read from the RedpkgListAdapter's data. dialogSays polls the visible texts of the
 * dialog currently showing. tap scrolls a row into view and waits before clicking its content,
 * because RecyclerView only has holders for bound rows. authorise uses the packet at row 9, whose
 * first tap starts Alipay.
 */
package com.ralvemex.miniplaylet.redpkg

import adapters.RedpkgListAdapter
import adnetwork.AdNetwork
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sdk.AuthManager
import com.alipay.sdk.app.AuthTask
import com.ralvemex.miniplaylet.AppTestBase
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.activitys.LoadingActivity
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.visibleTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RedpkgTest : AppTestBase() {
    private lateinit var act: MainActivity
    private val list get() = act.findViewById<RecyclerView>(R.id.ry_redpkg)
    private val data get() = (list.adapter as RedpkgListAdapter).data
    /**
     * Only a dialog still showing counts, so a closed one from an earlier step is never read.
     */
    private val dialog get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    /**
     * Searches every visible text in the dialog's window, so the wording can sit in any of its
     * views.
     */
    private fun dialogSays(s: String) = dialog?.let { visibleTexts(it.window!!.decorView).contains(s) } == true
    private fun click(id: Int) = act.findViewById<View>(id).performClick().also { runFor(600) }

    private fun openTab() {
        AdNetwork.failures = 0
        // null clears any refusal set by an earlier test.
        AuthTask.refuseWith(null)
        act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { AuthManager.getInstance().token != null }
        click(R.id.tab_rl_redpkg)
        waitFor { data.isNotEmpty() }
        runFor(600)
    }

    /** Through Alipay and the backend, which keeps it when the user is reloaded. */
    private fun authorise() {
        tap(9)
        waitFor { AuthManager.getInstance().isAuthorized() }
    }

    private fun tap(i: Int) {
        list.scrollToPosition(i)
        runFor(600)
        list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.iv_content).performClick()
    }

    /** The job: load the group, send a text, authorise, open packets; the third open is a withdrawal. */
    @Test
    fun groupLoadsSendsAuthorisesOpensAndWithdraws() {
        openTab()
        // The title carries a four-digit figure in brackets.
        assertTrue(act.findViewById<TextView>(R.id.tv_title).text.matches(Regex("同城红包群\\(\\d{4}\\)")))
        act.findViewById<EditText>(R.id.et_input).setText("你好")
        click(R.id.btn_send)
        // The sent text is appended last under the guest nickname, and the input is cleared.
        assertEquals("游客" to "你好", data.last().data.let { it.nickname to it.text })
        assertEquals("", act.findViewById<EditText>(R.id.et_input).text.toString())
        // Before authorisation, the packet only starts Alipay.
        tap(9)
        assertEquals("支付宝拉起授权", ShadowToast.getTextOfLatestToast())
        waitFor { AuthManager.getInstance().isAuthorized() }
        // Once authorised, the same packet credits 37, starts LoadingActivity and is marked as
        // taken.
        tap(9)
        waitFor { dialogSays("恭喜获得37个红包") }
        assertEquals(LoadingActivity::class.java.name, shadowOf(act).nextStartedActivity.component!!.className)
        assertTrue(data[9].data.isGetRedpkg)
        tap(6)
        waitFor { dialogSays("恭喜获得44个红包") }
        // The third open withdraws 0.3元, and the packet count then reads 37 + 44 = 81.
        tap(3)
        waitFor { dialogSays("成功提现0.3元") }
        waitFor { AuthManager.getInstance().redPacketCount == 81 }
        runFor(1000)
        val api = (act.application as MintsApplication).getApiService()
        // A repeated withdrawal for hongbao_3 is refused with 400.
        assertEquals(400, api.withdraw(hashMapOf<String, Any>("unitId" to "hongbao_3")).blockingFirst().status)
    }

    /** Text vs packet types, the finger on the last packet only, older pages on top, refresh, empty text. */
    @Test
    fun messageTypesFingerUpFetchRefreshAndEmptyText() {
        openTab()
        // Rows 0, 3, 6 and 9, the ones opened as packets, have type 2.
        assertEquals(listOf(2, 1, 1, 2, 1, 1, 2, 1, 1, 2), data.map { it.itemType })
        assertEquals(listOf(9), data.indices.filter { data[it].data.showFinger })
        list.scrollToPosition(0)
        // Scrolling to the top puts an older page above, so the list grows to 20, and the finger
        // moves to row 19, the old row 9.
        waitFor { data.size == 20 }
        assertEquals(listOf(1, 2, 1, 1, 2, 1, 1, 2, 1, 1), data.take(10).map { it.itemType })
        assertEquals(listOf(19), data.indices.filter { data[it].data.showFinger })
        // Refresh goes back to a single page of 10.
        click(R.id.iv_refresh)
        waitFor { data.size == 10 }
        // Sending empty input toasts and adds nothing.
        click(R.id.btn_send)
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertEquals(10, data.size)
    }

    /** The unlock button names the red packets that its video then credits, for two packets in a row. */
    @Test
    fun unlockFigureEqualsTheCredit() {
        openTab()
        authorise()
        // Each pair is a row and the number of packets its first open credits.
        for ((i, got) in listOf(9 to 37, 6 to 44)) {
            tap(i)
            waitFor { dialogSays("恭喜获得${got}个红包") }
            val unlock = dialog!!.findViewById<TextView>(R.id.unlock)
            // Reads the figure the unlock button offers, which the following dialog must credit.
            val figure = Regex("看视频再领(\\d+)个红包").matchEntire(unlock.text)!!.groupValues[1]
            unlock.performClick()
            waitFor { dialogSays("恭喜获得${figure}个红包") }
        }
    }

    /** The first dialog offers the unlock video, the MORE one does not; failed ads fall back, then give up. */
    @Test
    fun firstDialogUnlocksMoreDoesNotAndFailedAdsFallBack() {
        openTab()
        authorise()
        // With one failure the unlock video falls back and still pays 20, and the dialog that
        // follows hides its unlock button.
        AdNetwork.failures = 1
        tap(9)
        waitFor { dialogSays("恭喜获得37个红包") }
        dialog!!.findViewById<View>(R.id.unlock).performClick()
        waitFor { dialogSays("恭喜获得20个红包") }
        assertEquals(View.GONE, dialog!!.findViewById<View>(R.id.unlock).visibility)
        // With both failing, opening row 6 ends at the busy toast, and the packet stays untaken.
        AdNetwork.failures = 2
        tap(6)
        waitFor { ShadowToast.getTextOfLatestToast() == "广告太火爆了，请稍候再试" }
        assertFalse(data[6].data.isGetRedpkg)
    }
}
