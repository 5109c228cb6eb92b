/*
 * Home screen fragment that shows the user's balance, sign-in state, a banner, a horizontal video
 * list and a tabbed pager of categories, and runs a chain of reward-video ads and dialogs for
 * sign-in cash. HomePresenter delivers data through the HomeView callbacks, which refill shared
 * lists and fields that the adapters and dialogs read. In the reward chain, loadAd shows a reward
 * video and falls back to AdLoader with AdCallback on failure. dispatchAdEvent then routes each
 * completed reward by ad type to timed Handler steps that open dialogs, the loading screen and
 * further ads. Per-instance flags keep one-shot popups from repeating and decide whether the sign
 * flow advances on its own. The current page index lives in the companion object, so every
 * instance shares it.
 */
package com.ralvemex.miniplaylet.ui.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import adapter.BannerAdapter
import adapter.MainPagerAdapter
import adapter.VideoAdapter
import base.BaseFragment
import util.ClickUtils
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ad.AdListener
import com.ralvemex.miniplaylet.ad.AdLoader
import com.ralvemex.miniplaylet.ad.AdManager
import com.ralvemex.miniplaylet.ad.express.MyExpressManager
import com.ralvemex.miniplaylet.mvp.model.BannerBean
import com.ralvemex.miniplaylet.mvp.model.BannerList
import com.ralvemex.miniplaylet.mvp.model.HotStyleTypesBean
import com.ralvemex.miniplaylet.mvp.model.HotStyleTypesList
import com.ralvemex.miniplaylet.mvp.model.SignInfoBean
import com.ralvemex.miniplaylet.mvp.model.UserBean
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.ui.activitys.LoadingActivity
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.activitys.WatchRecordActivity
import com.ralvemex.miniplaylet.ui.activitys.WebActivity
import com.ralvemex.miniplaylet.ui.widgets.DialogListener
import com.ralvemex.miniplaylet.ui.widgets.DialogUtils
import com.ralvemex.miniplaylet.ui.widgets.DrawAlipayDialog
import com.ralvemex.miniplaylet.ui.widgets.NewcomerDialog
import com.ralvemex.miniplaylet.ui.widgets.SignDrawDialog
import com.ralvemex.miniplaylet.utils.CoinConverter
import com.ralvemex.miniplaylet.utils.AdViewUtils
import com.ralvemex.miniplaylet.utils.ResToastUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import config.AppConfig
import config.UrlConfig
import app.view.HomeView
import express.ExpressHelper
import interstitial.UserInfoHelper
import kotlinx.android.synthetic.main.fragment_main.*
import app.sdk.AlipayAuthHelper
import app.sdk.AuthManager
import app.sdk.CashOutManager
import app.sdk.VideoLauncher
import presenter.HomePresenter
import java.util.HashMap
import java.util.Timer
import java.util.TimerTask

class MainFragment : BaseFragment(), HomeView, View.OnClickListener,
    OnRefreshListener {

    /**
     * Reused output buffer for getPosTan: index 0 is x and index 1 is y in the path's coordinates.
     */
    private val tempPosition = FloatArray(2)
    /**
     * Each flyRedPacket call replaces this, and every running animator's update reads this one
     * field, so overlapping flights follow the path built most recently.
     */
    private var pathMeasure: PathMeasure? = null

    /**
     * Internal so ScrollCheckTask can start requests through it.
     */
    internal val homePresenter: HomePresenter by lazy { HomePresenter() }
    /**
     * Shared with MainPagerAdapter and the tab mediator; showHotStyleTypes refills it in place so
     * their references stay valid.
     */
    private val hotStyles = mutableListOf<HotStyleTypesBean>()
    private val banners: MutableList<BannerBean> = ArrayList()

    private var pagerAdapter: MainPagerAdapter? = null
    private var videoAdapter: VideoAdapter? = null
    /**
     * Backing list of VideoAdapter, refilled in place by showBannersLoaded.
     */
    private val videos = mutableListOf<VedioBean>()

    private var userMsg: UserBean.UserMsgBean? = null
    /**
     * Last non-null sign record from showUserInfo, read by the dialogs, AlipayAuthCallback and the
     * payout steps; a later response without sign data does not clear it.
     */
    internal var signMsg: SignInfoBean.SignMsgBean? = null

    var newcomerDialog: NewcomerDialog? = null
        private set
    var signDrawDialog: SignDrawDialog? = null
        private set
    private var alipayDialog: DrawAlipayDialog? = null

    internal val userManager: AuthManager by lazy { AuthManager.getInstance() }

    /**
     * Set when the user closes any draw dialog, or taps one in mode 0 or 2; finishSignFlow
     * advances on its own only while this is still false.
     */
    private var rewardPending = false
    /**
     * These three flags make each popup show at most once per fragment instance; ad7DayShown also
     * suppresses the no-sign interstitial.
     */
    private var ad7DayShown = false
    private var rewardFirstShown = false
    private var noSignAdShown = false

    override fun getLayoutId(): Int = R.layout.fragment_main

    /**
     * The views are wired before scheduleLoad, whose delayed task reads rv_main_list.
     */
    override fun initView() {
        initVideoList()
        bindListeners()
        scheduleLoad()
    }

    private fun initVideoList() {
        videoAdapter = VideoAdapter(videos).also {
            it.setOnItemClickListener(object : VideoAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Only an empty list is guarded; the position itself is not range-checked.
                    if (videos.size > 0) {
                        VideoLauncher.startVideo(requireActivity(), videos[position])
                    }
                }
            })
        }

        rv_main_list.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        rv_main_list.adapter = videoAdapter

        pagerAdapter = MainPagerAdapter(hotStyles, this)

        vp2.adapter = pagerAdapter
        hookPagerTouchSlop(vp2)
        // Each tab gets its position as id, and a custom title view only when categories are
        // loaded; tabs without a custom view are skipped by updateTabStyle.
        TabLayoutMediator(tablayout, vp2) { tab, position ->
            tab.setId(position)
            if (hotStyles.size > 0) {
                tab.customView = createTabView(hotStyles[position].type)
            }
        }.attach()

        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, true)
                // Stores the index in the companion so onRefresh and onHiddenChanged can find the
                // current page.
                setPosition(tab!!.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                updateTabStyle(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        // With a limit of 100 on each side, category pages are in practice kept alive while the
        // user switches tabs.
        vp2.offscreenPageLimit = 100
    }

    /**
     * Colors the custom title red when selected and grey otherwise; tabs without a custom view are
     * left as they are.
     */
    private fun updateTabStyle(tab: TabLayout.Tab?, isSelected: Boolean){
        if(tab == null){
            return
        }
        val customView: View? = tab.customView

        customView?.let {
            val textView = it.findViewById<TextView>(R.id.item_tv)

            if (isSelected) {
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
            } else {
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_8D8F90))
            }
        }
    }

    private fun createTabView(title: String): View {
        // Inflated without a parent, so the root layout params from the XML are not applied.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.item_video_tab, null)
        val textView = view.findViewById<TextView>(R.id.item_tv)
        textView.text = title
        return view
    }

    private fun bindListeners() {
        srlMainPage.setOnRefreshListener(this)
        tv_main_watchmore.setOnClickListener(this)
        iv_main_sign.setOnClickListener(this)
        btn_draw_gold.setOnClickListener(this)
        btn_draw_cash.setOnClickListener(this)
    }

    private fun scheduleLoad() {

        // TimerTask runs on the timer's own thread, hence the hop to the UI thread after 200 ms.
        // The one-shot timer ends its thread once the task runs.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                // this@MainFragment is needed because inside the TimerTask, this is the task;
                // requireActivity throws if the fragment is detached by the time the 200 ms
                // elapse.
                requireActivity().runOnUiThread(ScrollCheckTask(this@MainFragment))
            }
        }, 200)
    }

    private fun showInterstitial() {
        UserInfoHelper.getInstance().showAd(requireActivity(), null)
    }

    override fun initPresenter() {
        homePresenter.attachView(this)
    }

    override fun onVisible() {
        // All of the loading below runs only when auditFlag is 0; any other value leaves the
        // screen without banners, ads or data.
        if (AppConfig.auditFlag == 0) {
            // Keyed by the banner's id, a repeated onVisible within the fast-click window skips
            // the whole refresh.
            if (ClickUtils.isFastClick(banner?.id))
                return

            ExpressHelper.showBanner(requireActivity(), fl_main_banner)

            banner?.start()

            MyExpressManager.getInstance().loadExpressAd()

            // Without a token only a guest user is requested; categories and banners are fetched
            // only when a token exists.
            val token = userManager.token
            if (TextUtils.isEmpty(token)) {
                homePresenter.loadGuestUser()
            } else {
                homePresenter.loadUserInfo()
                homePresenter.loadHotStyleTypes()
                homePresenter.loadBanners()
            }

            // One-shot flag, cleared before posting, so each time it is set yields a single
            // interstitial.
            if (AppConfig.showAdOnResume) {
                AppConfig.showAdOnResume = false
                Handler(Looper.getMainLooper()).postDelayed({
                    showInterstitial()
                }, 200)
            }

        }
    }

    /**
     * Passes the loaded user on to the sign-info request.
     */
    override fun showUser(data: UserBean) {
        homePresenter.loadSignInfo(data)
    }

    /**
     * Refresh is delegated to the current page, which must be a MovieFragment. If there are no
     * pages or the slot is empty, the refresh only finishes.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        val adapter = pagerAdapter
        if (adapter != null && adapter.fragments.isNotEmpty()) {
            val currentFragment = adapter.fragments[currentPosition]
            currentFragment?.let {
                (it as MovieFragment).refreshData()
            }
        }
        // finishRefresh is called right away rather than after the page's data reloads.
        refreshLayout.finishRefresh()
    }

    override fun onInvisible() {
        banner?.stop()
    }

    override fun onClick(v: View?) {
        // 处理点击事件的逻辑

        val id = v?.id
        // Rapid repeats on the same view id are dropped before any branch runs.
        if (ClickUtils.isFastClick(v?.id))
            return

        when (id) {
            R.id.iv_main_sign -> {
                // Without sign data the tap does nothing.
                val data = signMsg ?: return
                // Days 1 to 7 open the sign dialog; from day 8 on, the draw dialog opens in mode
                // 2, which leads to the FORCASH_SIGN_AFTER7 ad.
                if (data.signDay <= 7) {
                    showSignDialog()
                } else {
                    showSignDrawDialog(2)
                }
            }

            R.id.btn_draw_gold,
            R.id.btn_draw_cash -> {
                (requireActivity() as MainActivity).showMyTab()
            }

            R.id.tv_main_watchmore -> {
                openActivity(WatchRecordActivity::class.java)
            }
        }
    }

    /**
     * data is the banner adapter's item and is not used; the click reads the BannerList item at
     * the same position.
     */
    private fun onBannerClick(list: BannerList, data: Any?, position: Int) {
        // createType 4 items are not launched as videos.
        if (list.list[position].createType != 4) {
            VideoLauncher.startVideo(requireActivity(), list.list[position])
        }
    }

    // Triples the inner RecyclerView's touch slop so the pager reacts less eagerly to swipes.
    fun hookPagerTouchSlop(viewPager: ViewPager2) {
        try {
            // Reaches internal fields by reflection, so it depends on their names in ViewPager2
            // and RecyclerView; any lookup failure is swallowed and the default slop stays.
            val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
            recyclerViewField.isAccessible = true
            val recyclerView = recyclerViewField.get(viewPager) as RecyclerView
            val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
            touchSlopField.isAccessible = true
            val touchSlop = touchSlopField.get(recyclerView) as Int
            // For example, a slop of 8 px becomes 24 px.
            touchSlopField.set(recyclerView, touchSlop * 3)
        } catch (ignore: Exception) {
        }
    }

    override fun showUserInfo(userBean: UserBean, signBean: SignInfoBean?) {
        // Nothing is updated unless auditFlag is 0.
        if (AppConfig.auditFlag != 0) return
        userMsg = userBean.userMsg
        AppConfig.riskPercentage = userBean.riskPercentage
        AuthManager.getInstance().saveUser(userBean)
        // coin passes through CoinConverter before display in yuan, while diamonds are shown as a
        // plain count.
        tv_cash.text = "${CoinConverter.convert(userBean.userMsg.coin)}元"
        tv_gold.text = "${userBean.userMsg.diamonds}个"

        // rewardFirst 0 marks a user who has not claimed the newcomer reward; the flag limits the
        // dialog to once per instance.
        if (userBean.userMsg.rewardFirst == 0 && !rewardFirstShown) {
            rewardFirstShown = true
            showNewcomerDialog(userBean.userMsg.rewardCoin)
        }

        // signMsg is only ever replaced with a non-null record.
        if (signBean != null && signBean.signMsg != null) {
            signMsg = signBean.signMsg
        }

        // With no sign data, the sign entry is hidden and one interstitial is shown, unless the
        // day 1 to 7 ad has already run.
        if (signBean?.signMsg == null) {
            iv_main_sign.visibility = View.GONE
            if (!noSignAdShown && !ad7DayShown) {
                noSignAdShown = true
                UserInfoHelper.getInstance().showAd(requireActivity(), null)
            }
        } else {
            iv_main_sign.visibility = View.VISIBLE
            tv_main_signcash.text = "${signBean.signMsg!!.sumCash}元"
            // Stores in AppConfig the remaining cash after the first payout and after the second,
            // each computed with CoinConverter.subtract from the previous value.
            val remain = CoinConverter.subtract(
                signBean.signMsg!!.surCash,
                signBean.signMsg!!.cashCashFirst
            )
            AppConfig.surCashAfterFirst = remain
            AppConfig.surCashAfterSecond = CoinConverter.subtract(
                remain,
                signBean.signMsg!!.cashCashSecond
            )
            // On days 1 to 7 this ad runs once; while the newcomer reward is unclaimed it returns
            // before ad7DayShown is set, so a later call can still trigger it.
            if (signBean.signMsg!!.signDay <= 7 && !ad7DayShown) {
                if (userMsg?.rewardFirst == 0) {
                    return
                }
                ad7DayShown = true
                // When the newcomer dialog already showed in this instance, ad7DayShown is set but
                // no ad appears, because the newcomer chain ends in showSignDialog itself.
                if (!rewardFirstShown) {
                    UserInfoHelper.getInstance().showAd(requireActivity(), object : AdListener {
                        override fun onAdClosed() {
                        }

                        // Both a reward and a failure open the sign dialog; closing alone does
                        // nothing.
                        override fun onAdRewarded(params: HashMap<String, Any>?) {
                            showSignDialog()
                        }

                        override fun onAdFailed() {
                            showSignDialog()
                        }
                    })
                }

            }
        }
    }

    private fun showNewcomerDialog(rewardCoin: Int) {
        newcomerDialog = NewcomerDialog(requireContext(), rewardCoin)
        newcomerDialog?.setAdListener(object : NewcomerDialog.AdListener {
            // Tapping the action dismisses the dialog and starts the REWARD_FIRST ad, whose reward
            // leads to showRedPacketReward.
            override fun showAd() {
                newcomerDialog?.dismiss()
                loadAd("REWARD_FIRST")
            }
        })
        newcomerDialog?.show()
    }

    /**
     * position selects the mode. 0 follows the first payout and leads to FORCASH_SIGN_MORE; 1
     * follows the second payout, and its click only dismisses. 2 is the entry after day 7 and
     * leads to FORCASH_SIGN_AFTER7. Each call replaces the dialog held in signDrawDialog.
     */
    private fun showSignDrawDialog(position: Int) {
        signDrawDialog = SignDrawDialog(requireContext(), position)
        signDrawDialog?.setAdListener(object : SignDrawDialog.AdListener {
            override fun click() {
                signDrawDialog?.dismiss()
                when (position) {
                    0 -> {
                        // Marks the round as handled by the user so finishSignFlow does not also
                        // open the loading screen and the ad.
                        rewardPending = true
                        val bundle = Bundle()
                        bundle.putString(
                            "TEXT",
                            "正在为您发放奖励.."
                        )
                        openActivityWithBundle(LoadingActivity::class.java, bundle)
                        Handler(Looper.getMainLooper()).postDelayed({
                            loadAd("FORCASH_SIGN_MORE")
                        }, 2500)
                    }

                    1 -> { }

                    2 -> {
                        rewardPending = true
                        val bundle = Bundle()
                        bundle.putString(
                            "TEXT",
                            "正在为您发放奖励.."
                        )
                        openActivityWithBundle(LoadingActivity::class.java, bundle)
                        Handler(Looper.getMainLooper()).postDelayed({
                            loadAd("FORCASH_SIGN_AFTER7")
                        }, 2500)
                    }
                }
            }

            override fun close() {
                signDrawDialog?.dismiss()
                // Closing also counts as handled, which stops finishSignFlow from advancing on its
                // own.
                rewardPending = true
            }
        })
        signDrawDialog?.show()
    }

    // Lets helper classes in this package reach the protected base launcher.
    internal fun launchWithBundle(cls: Class<*>, bundle: Bundle) {
        openActivityWithBundle(cls, bundle)
    }

    /**
     * Shows a reward video for adType, and a reward forwards the type to dispatchAdEvent. A
     * failure after the ad was closed is ignored; otherwise a loading indicator appears and
     * AdLoader requests again with AdCallback, which hides the indicator on every outcome.
     */
    internal fun loadAd(adType: String) {
        AdManager.getInstance().showRewardVideo(requireActivity(), adType, object : AdListener {

            // Per-request state: each loadAd call creates a new listener, so one request's close
            // does not affect another.
            private var adClosed = false

            override fun onAdClosed() {
                adClosed = true
            }

            override fun onAdRewarded(params: HashMap<String, Any>?) {
                dispatchAdEvent(adType)
            }

            override fun onAdFailed() {
                if (adClosed) {
                    return
                }
                showLoading("正在获取视频", false)
                AdLoader.load(requireActivity(), adType, AdCallback(this@MainFragment, adType))
            }
        })
    }

    /**
     * Routes a completed reward by type, each after 300 ms. REWARD_FIRST leads to the red packet
     * with the user's rewardCoin, or 0 without a user. FORCASH_SIGN leads to the first payout and
     * FORCASH_SIGN_MORE to the second; any other type is ignored.
     */
    internal fun dispatchAdEvent(adType: String) {
        when (adType) {
            "REWARD_FIRST" -> {
                val reward = userMsg?.rewardCoin ?: 0
                Handler(Looper.getMainLooper()).postDelayed({
                    showRedPacketReward(reward)
                }, 300)
            }

            "FORCASH_SIGN" -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    showFirstSignCash()
                }, 300)
            }

            "FORCASH_SIGN_MORE" -> {
                Handler(Looper.getMainLooper()).postDelayed({
                    showSecondSignCash()
                }, 300)
            }
        }
    }

    /**
     * Timeline from the call: the reward toast shows at once, the packets start flying at 1400 ms,
     * and at 2000 ms showCashAfterReward opens the sign dialog.
     */
    private fun showRedPacketReward(rewardCoin: Int) {
        tv_cash.text = "18.88元"
        ResToastUtils.show(requireContext(), rewardCoin, 0)
        Handler(Looper.getMainLooper()).postDelayed({
            startRedPacketAnim()
        }, 1400)
        Handler(Looper.getMainLooper()).postDelayed({
            showCashAfterReward()
        }, 2000)
    }

    /**
     * Launches four packets 100 ms apart from iv_main_tempanim to iv_cash; each flight lasts 500
     * ms, so the last lands about 800 ms after the first starts.
     */
    private fun startRedPacketAnim() {
        flyRedPacket(
            view = iv_main_tempanim,
            anchorView = iv_cash,
            iconRes = R.mipmap.ic_redpkg
        )

        Handler(Looper.getMainLooper()).postDelayed({
            flyRedPacket(
                view = iv_main_tempanim,
                anchorView = iv_cash,
                iconRes = R.mipmap.ic_redpkg
            )
        }, 100)
        Handler(Looper.getMainLooper()).postDelayed({
            flyRedPacket(
                view = iv_main_tempanim,
                anchorView = iv_cash,
                iconRes = R.mipmap.ic_redpkg
            )
        }, 200)
        Handler(Looper.getMainLooper()).postDelayed({
            flyRedPacket(
                view = iv_main_tempanim,
                anchorView = iv_cash,
                iconRes = R.mipmap.ic_redpkg
            )
        }, 300)
    }

    private fun showCashAfterReward() {
        tv_cash.text = "18.88元"
        showSignDialog()
    }

    /**
     * Shows the Alipay payout dialog with the first cash amount, or 0.01 without sign data, then
     * at 1500 ms swaps it for draw dialog mode 0.
     */
    private fun showFirstSignCash() {
        showAlipayDialog(signMsg?.cashCashFirst ?: 0.01)
        Handler(Looper.getMainLooper()).postDelayed({
            showSignDrawFirst()
        }, 1500)
    }

    private fun showAlipayDialog(cash: Double) {
        CashOutManager.getInstance().bindUnitId(signMsg?.unitId)
        alipayDialog = DrawAlipayDialog(requireContext(), cash)
        alipayDialog?.show()
    }

    private fun showSignDrawFirst() {
        alipayDialog?.dismiss()
        // Each round starts unhandled: closing dialog 1, or dialog 2 either way, sets the flag,
        // and only this round's finishSignFlow clears it.
        rewardPending = false
        showSignDrawDialog(0)
        // 3500 ms after dialog mode 0 opens, finishSignFlow checks whether the user has acted.
        Handler(Looper.getMainLooper()).postDelayed({
            finishSignFlow()
        }, 3500)
    }

    /**
     * If the user neither tapped nor closed dialog mode 0 in time, this dismisses it and continues
     * to the FORCASH_SIGN_MORE ad just as a tap would; the flag is reset either way so the next
     * round starts unhandled.
     */
    private fun finishSignFlow() {
        if (!rewardPending) {
            signDrawDialog?.dismiss()
            val bundle = Bundle()
            bundle.putString(
                "TEXT",
                "正在为您发放奖励.."
            )
            openActivityWithBundle(LoadingActivity::class.java, bundle)
            Handler(Looper.getMainLooper()).postDelayed({ requestSignMoreAd() }, 2500)
        }
        rewardPending = false
    }

    private fun requestSignMoreAd() {
        loadAd("FORCASH_SIGN_MORE")
    }

    /**
     * Shows the payout dialog with the second cash amount (0.01 fallback), then draw dialog mode
     * 1, whose click only dismisses it and ends the chain.
     */
    private fun showSecondSignCash() {
        showAlipayDialog(signMsg?.cashCashSecond ?: 0.01)
        Handler(Looper.getMainLooper()).postDelayed({
            showSignDrawSecond()
        }, 1500)
    }

    private fun showSignDrawSecond() {
        alipayDialog?.dismiss()
        showSignDrawDialog(1)
    }

    /**
     * Returns early without sign data, so the signMsg!! passed below holds at call time; the close
     * button's id comes from the pangrowth SDK's R rather than the app's.
     */
    private fun showSignDialog() {
        if (signMsg == null) return
        DialogUtils.showSignDialog(requireContext(), object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                when (v?.id) {
                    com.bytedance.pangrowthsdk.R.id.iv_close -> dialog?.dismiss()
                    R.id.tv_sign_userpact -> {
                        val paramsUser = Bundle()
                        paramsUser.putString("web_title", "提现规则")
                        paramsUser.putString("web_url", UrlConfig.withdrawRuleUrl())
                        openActivityWithBundle(WebActivity::class.java, paramsUser)
                    }

                    R.id.btn_sign_drawcash -> {
                        userMsg?.apply {
                            // Without a bound Alipay account the user is sent to Alipay
                            // authorization, and AlipayAuthCallback runs the same steps as the
                            // else branch on success; with one, the dialog closes and the
                            // FORCASH_SIGN ad follows the loading screen.
                            if (!isAlipaySet) {
                                showToast("支付宝拉起授权")
                                AlipayAuthHelper.authorize(
                                    requireActivity(),
                                    AlipayAuthCallback(this@MainFragment, dialog)
                                )
                            } else {
                                dialog?.dismiss()
                                val bundle = Bundle()
                                signMsg?.let {
                                    bundle.putString(
                                        "TEXT",
                                        "${it.signWeekCashArr[signMsg!!.signDay - 1]}元现金马上到账"
                                    )
                                }
                                openActivityWithBundle(LoadingActivity::class.java, bundle)
                                Handler(Looper.getMainLooper()).postDelayed({
                                    loadAd("FORCASH_SIGN")
                                }, 2500)
                            }
                        }
                    }
                }
            }
        }, signMsg!!)
    }

    /**
     * Builds a 30 by 30 dp icon view for one flight, sized through AdViewUtils.dpToPx.
     */
    private fun createFlyView(iconRes: Int): ImageView {
        return ImageView(requireContext()).apply {
            setImageDrawable(resources.getDrawable(iconRes, null))
            layoutParams = ConstraintLayout.LayoutParams(
                AdViewUtils.dpToPx(30),
                AdViewUtils.dpToPx(30)
            )
        }
    }

    /**
     * Window coordinates; callers subtract the root's location to get offsets inside rl.
     */
    private fun measureLocation(
        view: View
    ): IntArray {
        val location = IntArray(2)
        view.getLocationInWindow(location)
        return location
    }

    private fun flyRedPacket(
        view: View,
        anchorView: View,
        iconRes: Int
    ) {
        val goods = createFlyView(iconRes)
        rl.addView(goods, goods.layoutParams)

        val rootLocation = measureLocation(rl)
        val startLocation = measureLocation(view)
        val endLocation = measureLocation(anchorView)

        // The start point is the source's offset in rl, moved 20 px right and 120 px down; the
        // packet has not been laid out yet, so its width and height read 0 and add nothing.
        val startX = startLocation[0] - rootLocation[0] + goods.width / 2f + 20
        val startY = startLocation[1] - rootLocation[1] + goods.height / 2f + 120
        val endX = endLocation[0] - rootLocation[0].toFloat()
        // The end point is the anchor's left edge, one fifth of the way down it.
        val endY = endLocation[1] - rootLocation[1] + anchorView.height / 5f

        // The control point sits at the start's height, halfway across, so the curve leaves level
        // and bends toward the anchor; for example, start (100, 800) and end (300, 100) give
        // control (200, 800).
        val controlX = (startX + endX) / 2
        val controlY = startY

        val path = Path().apply {
            moveTo(startX, startY)
            quadTo(controlX, controlY, endX, endY)
        }

        pathMeasure = PathMeasure(path, false)

        // Animates the distance along the path from 0 to its full length over 500 ms at constant
        // speed.
        val animator = ValueAnimator.ofFloat(0f, pathMeasure!!.length).apply {
            duration = 500
            interpolator = LinearInterpolator()
        }

        animator.addUpdateListener { animation ->
            updateRedPacketPosition(goods, animation)
        }

        animator.start()

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            // Removing the packet when its flight ends keeps finished icons from piling up in rl.
            override fun onAnimationEnd(animation: Animator) {
                rl.removeView(goods)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Turns the animated distance into an x,y point on the shared path and applies it as
     * translation, an offset from where rl placed the view.
     */
    private fun updateRedPacketPosition(
        goods: ImageView,
        animation: ValueAnimator
    ) {
        val length = animation.animatedValue as Float

        pathMeasure!!.getPosTan(length, tempPosition, null)

        val x = tempPosition[0]
        val y = tempPosition[1]
        goods.translationX = x
        goods.translationY = y
    }

    /**
     * An empty list still clears the old entries, but then neither notifies the adapter nor
     * changes currentPosition; otherwise the first tab becomes current.
     */
    override fun showHotStyleTypes(data: HotStyleTypesList) {
        hotStyles.clear()
        hotStyles.addAll(data.list)
        if (hotStyles.isEmpty()) return
        currentPosition = 0
        pagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Null or empty data leaves the existing banner untouched; clicks map back to the original
     * list by position.
     */
    override fun showBanners(data: BannerList?) {
        if (data == null || data.list.size <= 0) return
        banners.clear()
        for (i in 0 until data.list.size) {
            val bannerBean = BannerBean()
            bannerBean.title = data.list[i].topTabsReamrk
            bannerBean.imageRes = data.list[i].typeImg
            banners.add(bannerBean)
        }
        banner.addBannerLifecycleObserver(this)
            .setAdapter(BannerAdapter(banners))
            .setOnBannerListener { bannerData, position ->
                onBannerClick(
                    data,
                    bannerData,
                    position
                )
            }
    }

    /**
     * The list is cleared first, so null or empty data hides the section and leaves the list empty
     * without notifying the adapter.
     */
    override fun showBannersLoaded(data: BannerList?) {
        videos.clear()
        if (data == null || data.list.size <= 0) {
            ll_main_look.visibility = View.GONE
            return
        } else {
            ll_main_look.visibility = View.VISIBLE
        }
        videos.addAll(data.list)
        videoAdapter?.notifyDataSetChanged()
    }

    /**
     * The current page is paused or resumed by hand when this fragment is hidden or shown, found
     * through the shared currentPosition.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isHidden) {
            val fragments = pagerAdapter?.fragments
            if (fragments != null) {
                val fragment = fragments[currentPosition]
                fragment?.onPause()
            }
        } else {
            val fragments = pagerAdapter?.fragments
            if (fragments != null) {
                val fragment = fragments[currentPosition]
                fragment?.onResume()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        homePresenter.detachView()
    }

    companion object {
        /**
         * Stays -1 until a tab is selected or categories load.
         */
        private var currentPosition = -1

        fun setPosition(index: Int) {
            currentPosition = index
        }

    }

}
