/*
 * Shows the user's balance in either red-packet or gold mode, a task list with today's video
 * progress, and entry points for the withdraw dialog, the income explanation page and settings.
 * MyPresenter is attached in initView and detached in onDestroy, and onVisible triggers its loads,
 * whose results come back through showTaskUser and showTaskInfo. A btn_task click starts a reward
 * video through AdManager; if that fails before showing, AdLoader retries with RewardAdListener. A
 * reward of type "REWARD_DI" leads, after an 800 ms delay, to a new loadTaskInfo call, which
 * refreshes taskInfo, the shared state that btn_task reads.
 */
package com.ralvemex.miniplaylet.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import adapter.TaskListAdapter
import base.BaseFragment
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ad.AdListener
import com.ralvemex.miniplaylet.ad.AdLoader
import com.ralvemex.miniplaylet.ad.AdManager
import com.ralvemex.miniplaylet.ad.express.MyExpressManager
import com.ralvemex.miniplaylet.mvp.model.TaskInfoBean
import com.ralvemex.miniplaylet.mvp.model.UserBean
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.activitys.SettingsActivity
import com.ralvemex.miniplaylet.ui.activitys.TaskAwardActivity
import com.ralvemex.miniplaylet.ui.activitys.WebActivity
import com.ralvemex.miniplaylet.ui.fragment.draw.DrawCashDialog
import com.ralvemex.miniplaylet.utils.CoinConverter
import com.ralvemex.miniplaylet.utils.ResToastUtils
import com.ralvemex.miniplaylet.utils.SpanUtils
import java.util.HashMap
import config.AppConfig
import config.UrlConfig
import app.sdk.AuthManager
import presenter.MyPresenter
import util.ClickUtils
import app.view.TaskView

class MyFragment : BaseFragment(), TaskView, View.OnClickListener {

    /**
     * Created on first access; initView attaches it, so presenter callbacks reach this fragment
     * only after initView.
     */
    private val myPresenter: MyPresenter by lazy { MyPresenter() }
    private val userManager: AuthManager by lazy { AuthManager.getInstance() }

    private var taskAdapter: TaskListAdapter? = null
    /**
     * showDrawDialog replaces this with a new instance on every call, so dismissDrawDialog only
     * closes the most recent one.
     */
    private var drawDialog: DrawCashDialog? = null
    /**
     * Last result passed to showTaskInfo; it stays null until the first load, and btn_task clicks
     * do nothing while it is null.
     */
    private var taskInfo: TaskInfoBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_my
    }

    /**
     * initTaskList has to run before showTaskInfo arrives, because taskAdapter?.setTasks does
     * nothing while the adapter is null.
     */
    override fun initView() {
        myPresenter.attachView(this)
        initTaskList()
        bindListeners()
    }

    /**
     * All four clickable views share this fragment's onClick and are dispatched by id; the radio
     * group instead swaps the balance display.
     */
    private fun bindListeners() {
        requireView().findViewById<Button>(R.id.btn_my_draw).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_task).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_my_explain).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.ll_my_info).setOnClickListener(this)
        requireView().findViewById<RadioGroup>(R.id.rg_my_income).setOnCheckedChangeListener { group, checkedId ->
            onIncomeTypeChanged(group, checkedId)
        }
    }

    /**
     * Only checkedId decides the branch, and any id other than rb_my_cash selects the gold view;
     * both balances are read from AuthManager at call time.
     */
    private fun onIncomeTypeChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.rb_my_cash) {
            requireView().findViewById<TextView>(R.id.tv_my_cash).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_my_gold).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_my_title).text = "红包余额(元)"
            // The cash view puts the converted red-packet count first at size 40, followed by the
            // raw count with "个" at size 14.
            requireView().findViewById<TextView>(R.id.tv_my_money).text = SpanUtils()
                .append(
                    CoinConverter.convert(
                        AuthManager.getInstance().redPacketCount
                    )
                )
                .setFontSize(40, true)
                .append(" ≈ " + AuthManager.getInstance().redPacketCount + "个")
                .setFontSize(14, true)
                .create()
        } else {
            requireView().findViewById<TextView>(R.id.tv_my_cash).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_my_gold).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_my_title).text = "金元宝余额(个)"
            // The gold view is the reverse: the raw goldCount comes first, followed by its
            // converted amount with "元".
            requireView().findViewById<TextView>(R.id.tv_my_money).text = SpanUtils()
                .append("" + AuthManager.getInstance().goldCount)
                .setFontSize(40, true)
                .append(
                    " ≈ " + CoinConverter.convert(
                        AuthManager.getInstance().goldCount
                    ) + "元"
                )
                .setFontSize(14, true)
                .create()
        }
    }

    /**
     * 初始化任务对象
     */
    private fun initTaskList() {
        taskAdapter = TaskListAdapter(mContext)
        requireView().findViewById<RecyclerView>(R.id.recy_tasks).adapter = taskAdapter
        taskAdapter?.setOnTaskClickListener(object : TaskListAdapter.OnTaskClickListener {
            override fun onTaskClick(bean: TaskInfoBean.TaskItemBean.TaskBaseBean) {
                // Status 0 casts the host to MainActivity to switch tabs, so this requires
                // MainActivity as the host; status 1 opens the award screen; other statuses do
                // nothing.
                when (bean.rewardStatus) {
                    0 -> {
                        (requireActivity() as MainActivity).showHomeTab()
                    }
                    1 -> {
                        // The task's reward fields are copied under fixed string keys, and
                        // renaming a key changes what TaskAwardActivity finds under it.
                        val bundle = Bundle()
                        bundle.putInt("LIST_ID", bean.list_id)
                        bundle.putInt("MORE_REDPACKET", bean.moreCoin)
                        bundle.putInt("MORE_YUANBAO", bean.moreDi)
                        bundle.putInt("REDPACKET", bean.rewardCoin)
                        bundle.putString("CARRIERTYPE", bean.rewardCarrier)
                        bundle.putString("CARRIERTYPE_ALL", bean.rewardMoreCarrier)
                        bundle.putBoolean("FLAG_REDPACKET", bean.isRewardMoreCoinShowTip)
                        bundle.putBoolean("FLAG_YUANBAO", bean.isRewardMoreDiShowTip)
                        openActivityWithBundle(TaskAwardActivity::class.java, bundle)
                    }
                }
            }
        })
    }

    /**
     * Only idcode comes from data; the balance is re-rendered from AuthManager in the same format
     * as onIncomeTypeChanged, picked by whichever radio button is currently checked.
     */
    override fun showTaskUser(data: UserBean) {
        requireView().findViewById<TextView>(R.id.tv_my_id).text = "用户ID:" + data.userMsg.idcode
        if (requireView().findViewById<RadioButton>(R.id.rb_my_cash).isChecked) {
            requireView().findViewById<TextView>(R.id.tv_my_money).text = SpanUtils()
                .append(
                    CoinConverter.convert(
                        AuthManager.getInstance().redPacketCount
                    )
                )
                .setFontSize(40, true)
                .append(" ≈ " + AuthManager.getInstance().redPacketCount + "个")
                .setFontSize(14, true)
                .create()
        } else {
            requireView().findViewById<TextView>(R.id.tv_my_money).text = SpanUtils()
                .append("" + AuthManager.getInstance().goldCount)
                .setFontSize(40, true)
                .append(
                    " ≈ " + CoinConverter.convert(
                        AuthManager.getInstance().goldCount
                    ) + "元"
                )
                .setFontSize(14, true)
                .create()
        }
    }

    override fun showTaskInfo(data: TaskInfoBean) {
        taskInfo = data
        requireView().findViewById<ProgressBar>(R.id.pb_task).progress = data.diMsg.complete
        requireView().findViewById<ProgressBar>(R.id.pb_task).max = data.diMsg.max
        // The remaining count is max minus complete, shown in red between black text; for example,
        // max 10 and complete 3 render 今日剩余7次.
        requireView().findViewById<TextView>(R.id.tv_task_count).text = SpanUtils()
            .append("今日剩余")
            .setForegroundColor(requireContext().resources.getColor(R.color.black))
            .append((data.diMsg.max - data.diMsg.complete).toString())
            .setForegroundColor(requireContext().resources.getColor(R.color.red))
            .append("次")
            .setForegroundColor(requireContext().resources.getColor(R.color.black))
            .create()
        taskAdapter?.setTasks(data.list)
        // The RecyclerView's adapter is taskAdapter, so this redraws the whole list after
        // setTasks.
        requireView().findViewById<RecyclerView>(R.id.recy_tasks).adapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View?) {
        // ClickUtils throttles by view id, and a repeat click that counts as fast returns before
        // any action.
        if (ClickUtils.isFastClick(v?.id)) return
        when (v?.id) {
            R.id.tv_my_explain -> {
                //跳转收益说明
                val bundle = Bundle()
                bundle.putString("web_title", "收益说明")
                bundle.putString("web_url", UrlConfig.incomeExplainUrl())
                openActivityWithBundle(WebActivity::class.java, bundle)
            }
            R.id.btn_task -> {
                if (taskInfo != null) {
                    //如果可以观看视频，则优先观看
                    if (taskInfo!!.diMsg.complete < taskInfo!!.diMsg.max) {
                        loadRewardAd("REWARD_DI")
                    }
                }
            }

            R.id.btn_my_draw -> {
                showDrawDialog()
            }

            R.id.ll_my_info -> openActivity(SettingsActivity::class.java)
            else -> {}
        }
    }

    /**
     * 加载广告
     */
    private fun loadRewardAd(type: String) {
        // Each request gets its own anonymous listener, so adShown tracks only that request.
        AdManager.getInstance().showRewardVideo(requireActivity(), type, object : AdListener {
            private var adShown = false
            override fun onAdShow() {
                adShown = true
            }

            override fun onAdRewarded(map: HashMap<String, Any>?) {
                handleRewardType(type)
            }

            // The fallback runs only when failure happens before the ad was shown. The loading
            // dialog opened here is hidden by RewardAdListener in each of its callbacks.
            override fun onAdFailed() {
                if (!adShown) {
                    showLoading("正在获取视频", false)
                    AdLoader.load(requireActivity(), type, RewardAdListener(this@MyFragment, type))
                }
            }
        })
    }

    /**
     * 点击按钮，展示弹窗
     */
    private fun showDrawDialog() {
        // 0 requests the cash withdraw dialog and 1 the gold one, following the currently checked
        // radio button.
        var type = 0
        if (!requireView().findViewById<RadioButton>(R.id.rb_my_cash).isChecked) {
            //金元宝
            type = 1
        }
        drawDialog = DrawCashDialog(type)
        if (drawDialog!!.isAdded || drawDialog!!.isVisible || drawDialog!!.isRemoving) {
            //已经添加进去了
            parentFragmentManager.beginTransaction().show(drawDialog!!)
        } else {
            //未添加进去
            drawDialog!!.show(parentFragmentManager, MyFragment::class.java.simpleName)
        }
    }

    //备用广告的回调
    class RewardAdListener(
        private val fragment: MyFragment,
        private val type: String?
    ) :
        AdListener {
        /**
         * Hides the loading dialog that loadRewardAd opened before calling AdLoader.load.
         */
        override fun onAdShow() {
            fragment.hideLoading()
        }

        /**
         * This path ends in the same handleRewardType as the primary ad; a null type skips it.
         */
        override fun onAdRewarded(map: HashMap<String, Any>?) {
            fragment.hideLoading()
            println("tag -->>>>> done")
            type?.let {
                fragment.handleRewardType(it)
            }
        }

        /**
         * Hides the loading dialog and tells the user to retry, since there is no further
         * fallback.
         */
        override fun onAdFailed() {
            fragment.hideLoading()
            fragment.showToast("广告太火爆了，请稍候再试")
        }

    }

    private fun handleRewardType(type: String?) {
        // Only "REWARD_DI" is handled; it posts refreshAfterReward on the main looper 800 ms
        // later, and other types are ignored.
        when (type) {
            "REWARD_DI" -> {

                //添加延迟，刷新页面数据
                Handler(Looper.getMainLooper()).postDelayed({ refreshAfterReward() }, 800)
            }
        }
    }

    private fun refreshAfterReward(){
        // The reward toast text comes from AppConfig. The reload goes through showTaskInfo, which
        // updates taskInfo, the progress bar and the list.
        ResToastUtils.show(requireContext(), 0,AppConfig.rewardToast)
        myPresenter.loadTaskInfo()
    }

    /**
     * Does nothing if showDrawDialog has never run.
     */
    fun dismissDrawDialog() {
        if (drawDialog != null) {
            drawDialog!!.dismiss()
        }
    }

    override fun onFragmentStart() {
        super.onFragmentStart()
    }

    override fun onVisible() {
        super.onVisible()
        // The refresh only runs when AppConfig.currentTab is 3. The fast-click check keyed on tv_my_id
        // throttles repeated resumes.
        if (AppConfig.currentTab == 3) {
            if (ClickUtils.isFastClick(view?.findViewById<TextView>(R.id.tv_my_id)?.id)) return
            // needRefresh is cleared before loading starts, whether the load path or the login
            // path follows.
            AppConfig.needRefresh = false

            // MyExpressManager is released on each visible refresh that gets past the throttle,
            // before any new data is requested.
            MyExpressManager.getInstance().release()

            //如果在初始化获取的授权信息为null的话，再次调用接口获取
            if (!TextUtils.isEmpty(userManager.token)) {
                // With a non-empty token, user and task info are loaded; a null or empty token
                // counts as missing and leads to requestLogin instead.
                myPresenter.loadUserInfo()
                myPresenter.loadTaskInfo()
            } else {
                myPresenter.requestLogin()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching happens here, so presenter callbacks stop only when the fragment is destroyed,
        // not when its view goes away.
        myPresenter.detachView()
    }
}
