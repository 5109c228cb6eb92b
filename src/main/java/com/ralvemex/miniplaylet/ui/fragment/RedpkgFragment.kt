/*
 * Shows a chat-style red-packet group screen: a RecyclerView of text and red-packet messages fed
 * by RedpkgPresenter through the HongbaoView callbacks, which append, prepend or replace the list.
 * Tapping a packet image first needs Alipay authorization, then stores the tapped position and
 * asks the presenter to open the packet. The presenter's showWithdraw call leads to a rewarded
 * video through loadAdAndReward, which records rewardType and, on reward, marks the item at
 * currentPosition opened. The callback then either sends the reward to the presenter or shows the
 * withdraw-success dialog. rewardType is shared state: updateHongbaoProgress reads it to decide
 * which award dialog to show.
 */
package com.ralvemex.miniplaylet.ui.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import adapters.RedpkgListAdapter
import base.BaseFragment
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ad.AdListener
import com.ralvemex.miniplaylet.ad.AdLoader
import com.ralvemex.miniplaylet.ad.AdManager
import com.ralvemex.miniplaylet.mvp.model.HongbaoBean
import com.ralvemex.miniplaylet.mvp.model.MSGMultiItemEntity
import com.ralvemex.miniplaylet.mvp.model.MsgBean
import com.ralvemex.miniplaylet.ui.activitys.LoadingActivity
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.widgets.DialogListener
import com.ralvemex.miniplaylet.ui.widgets.RedPkgAwardDialog
import com.ralvemex.miniplaylet.ui.widgets.WithDrawSucDialog
import com.ralvemex.miniplaylet.utils.AdViewUtils
import keyboard.KeyboardHandle
import keyboard.KeyboardWatcher
import util.ClickUtils
import userinfo.UserInfoHelper
import config.AppConfig
import app.sdk.AlipayAuthHelper
import app.sdk.AuthManager
import app.sdk.CashOutManager
import presenter.RedpkgPresenter
import app.view.HongbaoView
import kotlinx.android.synthetic.main.fragment_redpkg.*
import kotlin.random.Random

class RedpkgFragment : BaseFragment(), View.OnClickListener, HongbaoView {

    /**
     * Created on first use; initView attaches this fragment so the presenter's HongbaoView
     * callbacks land here.
     */
    private val presenter by lazy {
        RedpkgPresenter()
    }
    private var adapter: RedpkgListAdapter? = null
    private var withDrawSucDialog: WithDrawSucDialog? = null
    private var awardDialog: RedPkgAwardDialog? = null
    private var keyboardHandle: KeyboardHandle? = null
    /**
     * Type passed to the most recent loadAdAndReward call, kept after the ad finishes so
     * updateHongbaoProgress can read it.
     */
    private var rewardType: String = "REWARD_HONGBAO"
    /**
     * Stays -1 until a red-packet image is tapped; the ad reward callbacks pass it to markOpened.
     */
    private var currentPosition = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_redpkg
    }

    /**
     * The presenter is attached first, before any later step can call into it.
     */
    override fun initView() {
        presenter.attachView(this)
        initTitleAndButtons()
        initRecyclerView()
        initKeyboardListener()
    }

    /**
     * 初始化标题和按钮监听
     */
    private fun initTitleAndButtons() {
        // Random.nextInt(1500) yields 0..1499, so the shown member count is 1500..2999.
        tv_title.text = "同城红包群(${Random.nextInt(1500) + 1500})"
        btn_send.setOnClickListener(this)
        iv_refresh.setOnClickListener(this)
    }

    /**
     * 初始化键盘监听
     */
    private fun initKeyboardListener() {
        // When the keyboard opens, the activity's bottom margin is dropped and the list jumps to
        // its last item so the newest message stays visible. Closing restores the margin.
        keyboardHandle = KeyboardWatcher.register(activity) { open ->
            if (open) {
                (requireActivity() as MainActivity).resetContentMargin()
                scrollToBottom()
                et_input?.requestFocus()
            } else {
                (requireActivity() as MainActivity).applyBottomMargin()
                scrollToBottom()
                et_input?.clearFocus()
            }
        }
    }

    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        // Turning off change animations and their duration keeps a markOpened refresh from
        // flashing the item; the casts rely on the default animator, a SimpleItemAnimator.
        ry_redpkg.itemAnimator.let {
            it as SimpleItemAnimator
            it.supportsChangeAnimations = false
        }
        ry_redpkg.itemAnimator.let {
            it as SimpleItemAnimator
            it.changeDuration = 0
        }
        ry_redpkg.layoutManager = LinearLayoutManager(requireContext())

        adapter = RedpkgListAdapter().apply {
            // With isUpFetching set to true from the start, up-fetch cannot fire until the first
            // data callback resets it to false.
            upFetchModule.isUpFetchEnable = true
            upFetchModule.isUpFetching = true
            // The page loaded here comes back through showHongbaoDetail, which prepends it and
            // clears isUpFetching again.
            upFetchModule.setOnUpFetchListener {
                upFetchModule.isUpFetching = true
                setLoading(true)
                presenter.loadMore()
                setLoading(false)
            }
            itemChildClickListener =
                object : RedpkgListAdapter.ItemChildClickListener {
                    override fun onItemChildClick(view: View, position: Int) {
                        //快速点击检查
                        if (ClickUtils.isFastClick(view.id)) return

                        if (view.id == R.id.iv_content) {
                            // Without authorization, only the Alipay flow starts and the tap ends
                            // here; both auth callbacks just show a toast, so the user must tap
                            // again to open the packet.
                            if (!AuthManager.getInstance().isAuthorized()) {
                                showToast("支付宝拉起授权")
                                AlipayAuthHelper
                                    .authorize(requireActivity(), object : AlipayAuthHelper.AuthCallback {
                                        override fun onAuthSuccess() {
                                            showToast("支付宝授权成功")
                                        }

                                        override fun onAuthFailure(resultStatus: String) {
                                            showToast("支付宝授权失败 $resultStatus")
                                        }

                                    })
                                return
                            }
                            // The position is stored before opening so the later ad reward can
                            // mark this same item as opened.
                            setCurrentPosition(position)
                            presenter.openHongbao()
                        }
                    }

                }
        }
        ry_redpkg.adapter = adapter
    }

    override fun onVisible() {
        super.onVisible()
        // A refresh happens only while tab index 2 is current and the list is empty, so returning
        // to a filled list does not reload it.
        if (AppConfig.currentTab == 2) {
            val data = adapter?.data
            if (adapter != null && data!!.isEmpty())
                presenter.refresh()
        }
    }

    /**
     * 滚动到最后一个未领取的红包
     */
    private fun scrollToUnopenedRedpkg() {
        if (adapter != null) {
            if (adapter!!.data.size <= 0) return
            val data = adapter!!.data
            var position = 0
            //从最后一条往前找
            for (index in data.indices.reversed()) {
                // 2: 红包消息
                if (data[index].itemType == 2
                    && !data[index].data.isGetRedpkg
                ) {
                    position = index
                    break
                }
            }
            ry_redpkg.smoothScrollToPosition(position)
        }
    }

    /**
     * 滚到到底部
     */
    private fun scrollToBottom() {
        if (adapter != null) {
            ry_redpkg.scrollToPosition((adapter?.data?.size ?: 0) - 1)
        }
    }

    /**
     * Both branches delegate to animateProgressBar with the same flag.
     */
    private fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            animateProgressBar(true)
        } else {
            animateProgressBar(false)
        }
    }

    /**
     * Every run starts from translation 0: showing slides the bar down by 40dp and reveals it at
     * the start, hiding slides it up by 40dp and hides it at the end, each over 600 ms.
     */
    private fun animateProgressBar(isShowing: Boolean) {
        val distance = AdViewUtils.dpToPx(40)
        // 展示时从0下移40dp，隐藏时从0上移40dp
        val animator = ObjectAnimator.ofFloat(
            clpb, "translationY",
            0f,
            if (isShowing) distance.toFloat() else -distance.toFloat()
        )
        animator.duration = 600 //动画持续时间
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                if (isShowing) {
                    clpb.show()
                }
            }

            override fun onAnimationEnd(animation: Animator?) {
                if (!isShowing) {
                    clpb.hide()
                }
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        // 启动动画
        animator.start()
    }

    /**
     * 显示红包列表
     */
    override fun showHongbao(data: HongbaoBean) {
        setLoading(false)
        // Clearing isUpFetching lets the next scroll to the top trigger another load.
        adapter?.upFetchModule?.isUpFetching = false
        adapter?.addData(buildMessageList(data.list))
        scrollToBottom()
    }

    /**
     * 在列表顶部插入红包消息
     */
    override fun showHongbaoDetail(data: HongbaoBean) {
        setLoading(false)
        // Older messages are inserted at index 0 without scrolling, so the rows the user is
        // reading stay put.
        adapter?.addData(0, buildMessageList(data.list))
        adapter?.upFetchModule?.isUpFetching = false
    }

    override fun hideHongbao() {
    }

    override fun showHongbaoEmpty() {
    }

    override fun showHongbaoError() {
    }

    override fun showHongbaoOpened(data: HongbaoBean) {
        setLoading(false)
        adapter?.upFetchModule?.isUpFetching = false
        //标题人数
        tv_title.text = "同城红包群(${Random.nextInt(1500) + 1500})"
        // The whole list is replaced, and byOpen = true puts the finger hint on the last
        // red-packet item.
        adapter?.setList(buildMessageList(data.list, true))
        scrollToBottom()
    }

    override fun showHongbaoClosed() {
    }

    /**
     * 显示提现
     */
    override fun showWithdraw(isRapids: Boolean, amount: Double, unitId: String) {
        // The bundle text goes to LoadingActivity, and the ad starts 2200 ms later. isRapids
        // selects FORCASH_HONGBAO with the unit id; otherwise REWARD_HONGBAO runs with an empty
        // one.
        val bundle = Bundle()
        bundle.putString(
            "TEXT",
            "正在为您发放奖励.."
        )
        openActivityWithBundle(LoadingActivity::class.java, bundle)
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isRapids) {
                loadAdAndReward("REWARD_HONGBAO", amount)
            } else {
                loadAdAndReward("FORCASH_HONGBAO", amount, unitId)
            }
        }, 2200)
    }

    /**
     * 显示红包奖励弹窗
     */
    override fun updateHongbaoProgress(amount: Int, total: Int) {
        // The branch depends on the type of the last ad loaded, not on the amount.
        if (rewardType == "REWARD_HONGBAO_MORE") {
            showRewardDialog(amount, false)
        } else {
            showRewardDialog(amount, true)
        }
    }

    /**
     * Shared fast-click guard for the send and refresh buttons.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick(v?.id)) return
        when (v?.id) {
            //点击发送
            R.id.btn_send -> {
                val input = et_input.text.toString()
                if (TextUtils.isEmpty(input)) {
                    showToast("请输入内容")
                    return
                }
                (activity as MainActivity).hideKeyboard()
                // The 300 ms delay follows the keyboard hide. The local message is type 1 with the
                // second flag false, unlike the true used for presenter-built items, and then the
                // presenter is notified.
                Handler(Looper.getMainLooper()).postDelayed({
                    // 1: 普通文字消息
                    val bean = MsgBean(
                        1,
                        false,
                        "游客",
                        input
                    )
                    val item = MSGMultiItemEntity(bean.type, bean)
                    adapter?.addData(item)
                    scrollToBottom()
                    et_input.setText("")
                    presenter.sendVisitorMessage()
                }, 300)
            }
            //点击刷新
            R.id.iv_refresh -> {
                presenter.refresh()
            }
        }
    }

    /**
     * Before the dialog is shown, user info is refreshed and the unit id is saved; both the main
     * button and the close button reload user info.
     */
    private fun showWithdrawSuccessDialog(amount: Double, unitId: String) {
        UserInfoHelper.getInstance().refresh(requireActivity())
        CashOutManager.getInstance().save(unitId)
        withDrawSucDialog = WithDrawSucDialog(requireContext(),
            amount.toString(),
            object : DialogListener() {
                override fun onClick(dialog: Dialog?, v: View?) {
                    super.onClick(dialog, v)
                    dialog?.dismiss()
                    if (v?.id == R.id.btn) {
                        UserInfoHelper.getInstance().load(requireActivity(), null)
                    } else if (v?.id == R.id.ib_close) {
                        UserInfoHelper.getInstance().load(requireActivity(), null)
                    }
                }
            }).apply {
            show()
        }
    }

    /**
     * Each DTO becomes type 2 when isReward is true and type 1 otherwise, all with the same
     * enabled background and a final false flag. With byOpen, for example types [2, 1, 2, 1], only
     * index 2 gets showFinger.
     */
    private fun buildMessageList(
        originList: MutableList<HongbaoBean.ListDTO>,
        byOpen: Boolean = false
    ): List<MSGMultiItemEntity> {
        val list = ArrayList<MSGMultiItemEntity>()
        for (dto: HongbaoBean.ListDTO in originList) {
            // 2: 红包消息，1: 普通消息
            val msgType =
                if (dto.isReward) 2 else 1
            list.add(
                MSGMultiItemEntity(
                    msgType, MsgBean(
                        msgType,
                        true,
                        dto.nickname,
                        dto.text,
                        dto.image,
                        R.mipmap.bg_redpkg_enable,
                        false
                    )
                )
            )
        }
        if (byOpen && list.isNotEmpty()) {
            for (i in list.size - 1 downTo 0) {
                if (list[i].itemType == 2) {
                    list[i].data.showFinger = true
                    break
                }
            }
        }
        return list
    }

    /**
     * The unlock button starts another video typed REWARD_HONGBAO_MORE with amount 0.0, which also
     * sets rewardType so the next updateHongbaoProgress passes isForcash = false.
     */
    private fun showRewardDialog(amount: Int, isForcash: Boolean) {
        // The rewardCount is passed to the dialog as the number of red packets the unlock video credits.
        val unlockCoins = AuthManager.getInstance().rewardCount
        awardDialog = RedPkgAwardDialog(requireContext(),
            amount,
            unlockCoins,
            isForcash,
            object : DialogListener() {
                override fun onClick(dialog: Dialog?, v: View?) {
                    super.onClick(dialog, v)
                    dialog?.dismiss()
                    if (v?.id == R.id.unlock) {
                        loadAdAndReward("REWARD_HONGBAO_MORE", 0.0)
                    }
                }
            }).apply {
            show()
        }
    }

    /**
     * rewardType is set before the ad is requested, so it changes even if both ad attempts fail.
     */
    private fun loadAdAndReward(type: String, amount: Double, unitId: String = "") {
        rewardType = type
        AdManager.getInstance().showRewardVideo(requireActivity(), type, object : AdListener {
            // Kept per listener: a failure reported after the ad was closed does not start the
            // fallback load.
            private var mAdClosed = false
            override fun onAdClosed() {
                mAdClosed = true
            }

            override fun onAdRewarded(map: HashMap<String, Any>?) {
                // The stored position is marked opened before the reward is dispatched. Both
                // REWARD types send the ecpmId from the map to the presenter. FORCASH_HONGBAO
                // skips the presenter and shows the withdraw-success dialog.
                adapter?.markOpened(getCurrentPosition())
                when (type) {
                    "REWARD_HONGBAO" -> presenter.sendReward(
                        type,
                        map?.get("ecpmId") as String
                    )

                    "REWARD_HONGBAO_MORE" -> presenter.sendReward(
                        type,
                        map?.get("ecpmId") as String
                    )

                    "FORCASH_HONGBAO" -> showWithdrawSuccessDialog(amount, unitId)
                }
            }

            override fun onAdFailed() {
                if (mAdClosed) {
                    return
                }
                // The fallback shows a loading indicator and loads the same ad type through
                // AdLoader; each of its callbacks hides the indicator.
                showLoading("正在获取视频", false)
                AdLoader.load(
                    requireActivity(), type,
                    object : AdListener {
                        override fun onAdClosed() {
                            hideLoading()
                        }

                        override fun onAdRewarded(map: HashMap<String, Any>?) {
                            hideLoading()
                            // The reward handling repeats the primary listener's dispatch, so both
                            // paths mark the item and credit the reward the same way.
                            adapter?.markOpened(getCurrentPosition())
                            when (type) {
                                "REWARD_HONGBAO" -> presenter.sendReward(
                                    type,
                                    map?.get("ecpmId") as String
                                )

                                "REWARD_HONGBAO_MORE" -> presenter.sendReward(
                                    type,
                                    map?.get("ecpmId") as String
                                )

                                "FORCASH_HONGBAO" -> showWithdrawSuccessDialog(
                                    amount,
                                    unitId
                                )
                            }
                        }

                        override fun onAdFailed() {
                            hideLoading()
                            // A second failure ends the attempt with a toast; no further retry is
                            // made.
                            showToast("广告太火爆了，请稍候再试")
                        }
                    })
            }
        })
    }


    override fun onResume() {
        super.onResume()
        // Each resume scrolls to the newest unopened red packet, which is found by scanning from
        // the end.
        scrollToUnopenedRedpkg()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the watcher set up in initView. Its callback calls requireActivity(), which
        // throws once the fragment is detached.
        keyboardHandle?.unregister()
    }

    /**
     * Read by both ad listeners when marking the rewarded item opened.
     */
    fun getCurrentPosition(): Int {
        return currentPosition
    }

    /**
     * Called from the item click handler just before presenter.openHongbao.
     */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }
}
