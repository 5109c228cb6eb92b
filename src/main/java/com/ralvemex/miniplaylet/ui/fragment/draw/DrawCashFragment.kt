/*
 * Withdrawal page for one kind of balance: red packets when DRAW_TYPE is 1 and gold ingots
 * otherwise. Becoming visible asks the presenter to load that kind of data. The update callbacks
 * then fill the balance text and the grid, and reselect the remembered index. The draw button acts
 * on the selected item's status: it shows a reward video, jumps to the home tab, shows a tip,
 * opens a progress screen or starts an Alipay withdrawal. Rewards are handled after delays on the
 * main looper, and each delayed step checks isAdded before it touches the UI.
 */
package com.ralvemex.miniplaylet.ui.fragment.draw

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import base.BaseFragment
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ad.AdListener
import com.ralvemex.miniplaylet.ad.AdLoader
import com.ralvemex.miniplaylet.ad.AdManager
import com.ralvemex.miniplaylet.mvp.model.DrawInfoBean
import com.ralvemex.miniplaylet.ui.activitys.DrawProgressActivity
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.utils.ResToastUtils
import com.ralvemex.miniplaylet.utils.SpanUtils
import com.ralvemex.miniplaylet.utils.ToastUtils
import config.AppConfig
import kotlinx.android.synthetic.main.fragment_draw.*
import app.sdk.AlipayAuthHelper
import app.sdk.CashOutManager
import presenter.DrawCashPresenter
import util.ClickUtils
import app.view.DrawInfoView
import java.util.HashMap

class DrawCashFragment : BaseFragment(), DrawInfoView, DrawCashAdapter.OnItemSelectListener, View.OnClickListener {

    private var selectedItem: DrawInfoBean.DrawInfoItemBean? = null
    /**
     * Taken from userMsg of the last loaded data. It decides whether a status 1 tap withdraws or
     * starts Alipay authorization.
     */
    var alipaySet = false
        private set
    /**
     * Set by the radio group. Only "WEIXIN" blocks a status 1 withdrawal.
     */
    var payType: String = "ALIPAY"
        private set
    /**
     * Written by onItemSelected and read again whenever new data arrives.
     */
    private var selectedIndex = 0
    private val drawCashPresenter: DrawCashPresenter by lazy {
        DrawCashPresenter()
    }
    private var adapter: DrawCashAdapter? = null
    /**
     * 1 selects red packet loading and items. Any other value selects the ingot side.
     */
    private var drawType = 1
    private var cashData: DrawInfoBean? = null
    private var coinData: DrawInfoBean? = null

    companion object {
        /**
         * initView reads the type back under the same key and falls back to 1 when it is absent.
         */
        fun newInstance(type: Int): Fragment {
            val bundle = Bundle().apply {
                putInt("DRAW_TYPE", type)
            }
            return DrawCashFragment().apply { arguments = bundle }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_draw
    }

    override fun onVisible() {
        // This also runs again after a reward, so the balance and item statuses refresh.
        if (drawType == 1) {
            drawCashPresenter.loadRedPkgData()
        } else {
            drawCashPresenter.loadCoinData()
        }
    }

    private fun onRewardDiReady() {
        if (!isAdded) return
        // The reload starts at once while the toast waits 800 ms. Together with the 1000 ms delay
        // before this call, the toast shows about 1.8 s after the reward.
        Handler(Looper.getMainLooper()).postDelayed({ showDiRewardToast() }, 800)
        onVisible()
    }

    private fun showDiRewardToast() {
        if (!isAdded) return
        ResToastUtils.show(requireContext(), 0, AppConfig.rewardDi)
    }

    private fun dispatchRewardResult(carrierType: String) {
        // An unknown carrier type does nothing.
        when (carrierType) {
            "REWARD_COIN" -> {
                Handler(Looper.getMainLooper()).postDelayed({ onRewardCoinReady() }, 1000)
            }
            "REWARD_DI" -> {
                Handler(Looper.getMainLooper()).postDelayed({ onRewardDiReady() }, 1000)
            }
            "ONLY_SHOW" -> {
                // This gives the same record-and-toast result as the direct withdrawal in onClick,
                // but after the required video.
                CashOutManager.getInstance().recordWithdraw(selectedItem?.unitId)
                Handler(Looper.getMainLooper()).postDelayed({ showWithdrawSuccessToast() }, 1000)
            }
        }
    }

    private fun showWithdrawSuccessToast() {
        if (!isAdded) return
        showToast("发起提现成功")
    }

    private fun onRewardCoinReady() {
        if (!isAdded) return
        Handler(Looper.getMainLooper()).postDelayed({ showCoinRewardToast() }, 800)
        onVisible()
    }

    private fun showCoinRewardToast() {
        if (!isAdded) return
        ResToastUtils.show(requireContext(), AppConfig.rewardCoin, 0)
    }

    /**
     * Plays the video through AdManager. Only if it fails before ever showing does it fall back to
     * AdLoader with a blocking loading message. Both paths end in dispatchRewardResult.
     */
    private fun showRewardAd(carrierType: String) {
        AdManager.getInstance()
            .showRewardVideo(requireActivity(), carrierType, object : AdListener {
                // Once the video has been shown, a failure does not fall back to another load
                private var hasPlayed = false

                override fun onAdShow() {
                    hasPlayed = true
                }

                override fun onAdRewarded(map: HashMap<String, Any>?) {
                    dispatchRewardResult(carrierType)
                }

                override fun onAdFailed() {
                    if (hasPlayed) return
                    showLoading("正在获取视频", false)
                    // The loading message is hidden on every outcome of the fallback: show, reward
                    // or failure.
                    AdLoader
                        .load(requireActivity(), carrierType, object : AdListener {
                            override fun onAdShow() {
                                hideLoading()
                            }

                            override fun onAdRewarded(map: HashMap<String, Any>?) {
                                hideLoading()
                                dispatchRewardResult(carrierType)
                            }

                            override fun onAdFailed() {
                                hideLoading()
                                showToast("广告太火爆了，请稍候再试")
                            }
                        })
                }
            })
    }

    override fun onClick(v: View) {
        // The tap is skipped when ClickUtils.isFastClick(v.id) is true.
        if (ClickUtils.isFastClick(v.id)) return
        if (v.id == R.id.btn_draw) {
            // Nothing happens until loaded data has set a selection.
            val item = selectedItem ?: return
            when (item.status) {
                // Status 11 earns through a reward video whose carrier type matches the page: coin
                // rewards on the red packet page and di rewards otherwise.
                11 -> {
                    if (drawType == 1) {
                        showRewardAd("REWARD_COIN")
                    } else {
                        showRewardAd("REWARD_DI")
                    }
                }
                12 -> {
                    // The host activity must be MainActivity, or this cast throws.
                    val activity = requireActivity() as MainActivity
                    activity.refreshMyFragment()
                    activity.showHomeTab()
                }
                13 -> {
                    ToastUtils.show(context, item.tip)
                }
                21 -> {
                    // The progress screen gets the carrier type plus the done and needed task
                    // counts. For example, PROGRESS 2 and MAX 5 means two of five tasks are done.
                    val argument = Bundle().apply {
                        if (drawType == 1) {
                            putString(
                                "CARRIERTYPE",
                                "REWARD_COIN"
                            )
                        } else {
                            putString(
                                "CARRIERTYPE",
                                "REWARD_DI"
                            )
                        }
                        putInt(
                            "PROGRESS",
                            item.taskComplete
                        )
                        putInt(
                            "MAX",
                            item.taskNeedComplete
                        )
                    }
                    openActivityWithBundle(DrawProgressActivity::class.java, argument)
                }
                1 -> {
                    // Only the Alipay path withdraws. With WeChat chosen, the tap is ignored.
                    if (TextUtils.equals(payType, "WEIXIN")) return
                    if (alipaySet) {
                        if (item.isNeedSeeVedioBeforeCashout) {
                            showRewardAd("ONLY_SHOW")
                        } else {
                            CashOutManager.getInstance().recordWithdraw(selectedItem?.unitId)
                            showToast("发起提现成功")
                        }
                    } else {
                        // Authorization only reports success or failure as a toast. alipaySet
                        // changes only on the next data load.
                        showToast("支付宝拉起授权")
                        AlipayAuthHelper
                            .authorize(requireActivity(), object : AlipayAuthHelper.AuthCallback {
                                override fun onAuthSuccess() {
                                    showToast("支付宝授权成功")
                                }

                                override fun onAuthFailure(code: String) {
                                    showToast("支付宝授权失败 " + code)
                                }
                            })
                    }
                }
            }
        }
    }

    override fun initView() {
        drawCashPresenter.attachView(this)
        arguments?.let { drawType = it.getInt("DRAW_TYPE", 1) }
        // Three amount cells per row.
        ry_draw.layoutManager = GridLayoutManager(requireContext(), 3)
        adapter = DrawCashAdapter()
        ry_draw.adapter = adapter
        adapter?.setOnItemSelectListener(this)
        btn_draw.setOnClickListener(this)
        // No button is checked here, so payType stays "ALIPAY" until another one is chosen.
        rg_draw.setOnCheckedChangeListener { group, checkedId -> onRadioChanged(group, checkedId) }
    }

    private fun onRadioChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_alipay -> {
                payType = "ALIPAY"
            }
            R.id.rb_wechat -> {
                payType = "WEIXIN"
            }
        }
    }

    override fun updateRedPacketInfo(drawBean: DrawInfoBean) {
        cashData = drawBean
        // On the red packet view, cash is the large figure and hasCount is the approximate count
        // beside it.
        alipaySet = drawBean.userMsg.isAlipaySet
        tv_title.text = "红包余额(元)"
        tv_cash.text = SpanUtils().append(drawBean.cash)
            .setFontSize(28, true)
            .append("\u2248 " + drawBean.hasCount + "个")
            .setFontSize(20, true)
            .create()
        adapter?.setList(drawBean.list)
        // selectedIndex carries over from the last selection, so a reload keeps the same position.
        // A list too short for it selects the first item. An empty list leaves the previous
        // selection and button text in place.
        if (drawBean.list.size > 0) {
            // Example: index 4 is kept from an earlier list and the new list has 3 items, so the
            // index drops to 0.
            if (selectedIndex >= drawBean.list.size) selectedIndex = 0
            selectedItem = drawBean.list[selectedIndex]
            adapter?.selectPosition(selectedIndex)
            // This is called directly as well as through selectPosition, because selectPosition
            // only rebinds and never notifies the listener.
            onItemSelected(selectedIndex)
        }
    }

    override fun updateDrawInfo(drawBean: DrawInfoBean) {
        coinData = drawBean
        alipaySet = drawBean.userMsg.isAlipaySet
        tv_title.text = "金元宝余额(个)"
        // This reverses the red packet layout: hasCount is the large figure and cash is the
        // approximate value in yuan.
        tv_cash.text = SpanUtils().append(drawBean.hasCount.toString())
            .setFontSize(28, true)
            .append("\u2248 " + drawBean.cash + "元")
            .setFontSize(20, true)
            .create()
        adapter?.setList(drawBean.list)
        if (drawBean.list.size > 0) {
            if (selectedIndex >= drawBean.list.size) selectedIndex = 0
            selectedItem = drawBean.list[selectedIndex]
            adapter?.selectPosition(selectedIndex)
            onItemSelected(selectedIndex)
        }
    }

    override fun onItemSelected(position: Int) {
        // Starts from the ingot list. If the list needed here is null, selectedItem becomes null
        // and no status branch below matches, so the button keeps its old text.
        selectedItem = coinData?.list?.get(position)
        selectedIndex = position
        // Red packet items are used when drawType is 1
        if (drawType == 1) {
            selectedItem = cashData?.list?.get(position)
        }
        // Statuses 1, 13 and 21 share one label. 11 also shows the ad icon. Any other status
        // leaves the previous text in place.
        when (selectedItem?.status) {
            1, 13, 21 -> {
                tv_draw_next.text = "去提现"
                iv_draw_ad.visibility = View.GONE
            }
            11 -> {
                tv_draw_next.text = "立即赚钱"
                iv_draw_ad.visibility = View.VISIBLE
            }
            12 -> {
                tv_draw_next.text = "去赚钱"
                iv_draw_ad.visibility = View.GONE
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached only when the fragment itself is destroyed.
        drawCashPresenter.detachView()
    }
}
