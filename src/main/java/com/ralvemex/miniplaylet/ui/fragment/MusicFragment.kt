/*
 * Hosts an embedded short-video draw feed from DPSdk, overlays a two-option quiz on each video,
 * and shows the user's coin and diamond totals and a cash-withdrawal progress panel. The MusicView
 * callbacks showMusic, refreshMusic and updateMusicProgress feed data in, and showMusic and
 * refreshMusic also create the draw widget once the SDK has started. A correct answer either
 * submits a reward at once and shows a countdown pop, or plays a rewarded video first. The shared
 * tag field records which kind of reward was submitted, and updateMusicProgress branches on it to
 * add totals with flying-icon animations or to open SongAwardActivity. Delayed steps on the
 * handler field and the RxBus quiz subscriptions end in onDestroyView.
 */
package com.ralvemex.miniplaylet.ui.fragment

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import base.BaseFragment
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.bytedance.sdk.dp.DPPageState
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPAdListener
import com.bytedance.sdk.dp.IDPDrawListener
import com.bytedance.sdk.dp.IDPQuizHandler
import com.bytedance.sdk.dp.IDPWidget
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ad.AdListener
import com.ralvemex.miniplaylet.ad.AdLoader
import com.ralvemex.miniplaylet.ad.AdManager
import com.ralvemex.miniplaylet.ad.express.MyExpressManager
import com.ralvemex.miniplaylet.mvp.model.MusicBean
import com.ralvemex.miniplaylet.ui.activitys.MainActivity
import com.ralvemex.miniplaylet.ui.activitys.NineActivity
import com.ralvemex.miniplaylet.ui.activitys.SongAwardActivity
import com.ralvemex.miniplaylet.ui.widgets.countdowntimer.CountDownTimerSupport
import com.ralvemex.miniplaylet.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.ralvemex.miniplaylet.utils.CoinConverter
import com.ralvemex.miniplaylet.utils.Logger
import com.ralvemex.miniplaylet.utils.RxBus
import com.ralvemex.miniplaylet.utils.SongSessionManager
import com.ralvemex.miniplaylet.utils.SpanUtils
import app.sdk.DrawWidgetFactory
import app.view.MusicView
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import util.ClickUtils
import config.AppConfig
import presenter.MusicPresenter

/**
 * 描述：看点 视频信息 Fragment
 */
class MusicFragment : BaseFragment(), MusicView, View.OnClickListener {
    /**
     * Becomes true only when initDrawWidget finds DPSdk started. While it stays false, each
     * showMusic or refreshMusic call retries, so the widget and its child fragment are created
     * once after the SDK is up.
     */
    private var isSdkReady = false
    /**
     * Stays null until the SDK has started. The lifecycle forwards reach it only through safe
     * calls, so they do nothing before then.
     */
    private var drawWidget: IDPWidget? = null
    private var drawFragment: Fragment? = null

    /**
     * Latest data passed to showMusic. Quiz binding and option clicks read nextIsAd from it to
     * choose between the red-box/ad path and the direct reward. While it is null, no red box
     * appears and a correct answer earns nothing.
     */
    private var musicBean: MusicBean? = null
    /**
     * At most one pop countdown is kept. startCountDown stops the previous one, and onFinish or
     * dismissQuizAndRequestMore stops it and clears it to null.
     */
    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Holds the endless pulse on the pop, so the countdown's finish or a dismissal can stop it.
     */
    private var pulseAnimation: YoYo.YoYoString? = null

    /**
     * Local running totals shown in tv_cash and tv_gold. showMusic overwrites them with the server
     * values, and addRewards adds increments between loads.
     */
    private var amount = 0
    private var yuanbao = 0

    // 当前视频位置
    private var pageIndex = 0

    /**
     * Limits the automatic opening of NineActivity to once per fragment instance, even if
     * showMusic keeps arriving with the task complete.
     */
    private var hasOpenedCash = false

    /**
     * Reward kind that was submitted most recently. It is set before each submit so that
     * updateMusicProgress, which runs later, knows whether to animate the totals or open
     * SongAwardActivity.
     */
    private var tag = "REWARD_GUESS_SONG_CLICK"

    private val musicPresenter by lazy { MusicPresenter() }

    /**
     * Main-thread handler for the quiz hint, the pop pulse, toast hiding and the reward animation
     * steps. Its queue is cleared in onDestroyView.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** The bus subscription of each bound quiz view, also kept as that view's tag. */
    private val quizSubscriptions = CompositeDisposable()

    /**
     * 金币飞舞(目标)
     *
     * @param currentView 起点
     * @param targetView  终点
     */
    private fun flyGoodsToTarget(currentView: ImageView, targetView: View) {
        // Reused buffer that getPosTan fills with the current x and y on every frame of this
        // flight.
        val currentPosition = FloatArray(2)

        // 在rl层级创建 FlyingGoods
        val goods = ImageView(requireContext())
        // Each call animates a separate copy of the source icon, so several flights can overlap
        // while the real icons stay in place.
        goods.setImageDrawable(currentView.drawable)
        val params =
            RelativeLayout.LayoutParams(currentView.width, currentView.height)
        // The copy is added to rl with no layout rules, so it sits at rl's top-left and its
        // translation equals a point in rl's coordinates. This is why every location below
        // subtracts rlLocation.
        requireView().findViewById<RelativeLayout>(R.id.rl).addView(goods, params)

        // 中轴线偏移的x距离
        // deltaX is the absolute width difference, so it is never negative. updateFlyFrame picks
        // the sign from which view is wider.
        val deltaX = if (currentView.width >= targetView.width) {
            currentView.width - targetView.width
        } else {
            targetView.width - currentView.width
        }

        // 获取父view的起始坐标
        val rlLocation = IntArray(2)
        requireView().findViewById<RelativeLayout>(R.id.rl).getLocationInWindow(rlLocation)
        // 起点
        val start = IntArray(2)
        currentView.getLocationInWindow(start)
        // 终点
        val end = IntArray(2)
        targetView.getLocationInWindow(end)

        // 各点位置坐标(居中)
        val pointFStart =
            PointF(start[0] - rlLocation[0] + goods.width / 2f, start[1] - rlLocation[1] + goods.height / 2f)

        // The end point is the target's left edge, one fifth of its height down, in rl
        // coordinates. Example: target at window (300, 100), rl at (0, 50), height 40 gives (300,
        // 58).
        val pointFEnd = PointF((end[0] - rlLocation[0]).toFloat(), end[1] - rlLocation[1] + targetView.height / 5f)

        // 初始化二阶贝塞尔曲线
        val path = Path()
        path.moveTo(pointFStart.x, pointFStart.y)
        // 第二个点是 −− 控制点 第三个点 −− 终点
        path.quadTo(((pointFStart.x + pointFEnd.x) / 2), pointFStart.y, pointFEnd.x, pointFEnd.y)

        // The animator runs from 0 to the curve length, so each animated value is a distance along
        // the path that getPosTan can map to a point.
        val pathMeasure = PathMeasure(path, false)
        // 贝塞尔曲线的长度
        val length = pathMeasure.length
        val valueAnimator =
            ValueAnimator.ofFloat(0f, length)
        // A 500 ms duration with a linear interpolator moves the copy at constant speed along the
        // curve.
        valueAnimator.duration = 500
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener {
            updateFlyFrame(
                pathMeasure,
                currentPosition,
                goods,
                currentView,
                targetView,
                deltaX,
                it
            )
        }
        valueAnimator.start()
        // Removes the copy from rl when the flight ends, so every flight adds exactly one view and
        // removes it again.
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<RelativeLayout>(R.id.rl).removeView(goods)
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Places the copy for one frame and sizes it as a square whose side goes linearly from the
     * source width to the target width. Example: source 80, target 40, deltaX 40; halfway along
     * the path the side is 40 + 40 × 0.5 = 60. With source 30 and target 40 (deltaX 10), the side
     * is 30 at the start and 40 at the end.
     */
    private fun updateFlyFrame(
        pathMeasure: PathMeasure,
        currentPosition: FloatArray,
        goods: ImageView,
        currentView: ImageView,
        targetView: View,
        deltaX: Int,
        valueAnimator: ValueAnimator,
    ) {
        val value = valueAnimator.animatedValue as Float
        // 获取当前点坐标封装到currentPosition
        // boolean getPosTan(float distance, float[] pos, float[] tan) ：
        // 传入一个距离distance(0<=distance<=getLength)，然后会计算当前距离的坐标点和切线，pos会自动填充上坐标。
        pathMeasure.getPosTan(value, currentPosition, null)
        goods.translationX = currentPosition[0]
        goods.translationY = currentPosition[1]
        // 这里大于号就变缩小效果
        val widthAndHeight =
            if (currentView.width > targetView.width)
                (targetView.width + deltaX *
                        ((pathMeasure.length - value) / pathMeasure.length))
                    .toInt()
            else
                (targetView.width - deltaX *
                        ((pathMeasure.length - value) / pathMeasure.length))
                    .toInt()
        // 更新宽高
        val layoutParams = goods.layoutParams
        // Height takes the same value as width, so the copy is always square whatever the source's
        // aspect ratio.
        layoutParams.width = widthAndHeight
        layoutParams.height = widthAndHeight
        goods.layoutParams = layoutParams
    }

    /**
     * 加载激励视频广告
     */
    private fun loadRewardAd(tag: String) {
        // Shows a rewarded video for the given reward tag. A reward records the tag and submits it
        // with the ad's ecpmId. A failure before any close falls back to loading the ad again
        // through AdLoader behind a loading dialog.
        AdManager.getInstance().showRewardVideo(requireActivity(), tag, object : AdListener {
            // Set once the ad has been closed, after which a failure no longer starts the fallback
            // load.
            private var shouldReloadAd = false

            override fun onAdClosed() {
                shouldReloadAd = true
            }

            override fun onAdRewarded(extra: HashMap<String, Any>?) {
                // The tag is recorded before submitting so that updateMusicProgress, reached after
                // the submit, picks the matching branch.
                this@MusicFragment.tag = tag
                musicPresenter.submitAdReward(tag, extra?.get("ecpmId") as String)
            }

            override fun onAdFailed() {
                if (shouldReloadAd) return
                showLoading("正在获取视频", false)
                // The fallback listener hides the loading dialog on every outcome. Only a second
                // failure shows the busy toast, and a reward follows the same path as the first
                // listener.
                AdLoader.load(
                    requireActivity(),
                    tag,
                    object : AdListener {
                        override fun onAdClosed() {
                            hideLoading()
                        }

                        override fun onAdRewarded(extra: HashMap<String, Any>?) {
                            hideLoading()
                            this@MusicFragment.tag = tag
                            musicPresenter.submitAdReward(tag, extra?.get("ecpmId") as String)
                        }

                        override fun onAdFailed() {
                            hideLoading()
                            showToast("广告太火爆了，请稍候再试")
                        }
                    })
            }
        })
    }

    private fun initDrawWidget() {
        // When the SDK has not started, nothing is created and isSdkReady stays false, so the next
        // showMusic or refreshMusic tries again.
        if (DPSdk.isStartSuccess()) {
            isSdkReady = true
            createDrawWidget()
            drawFragment = drawWidget?.fragment
            val transaction = childFragmentManager.beginTransaction()
            // The widget's fragment becomes a child of this fragment inside draw_style1_frame.
            // commitAllowingStateLoss lets the commit go through even after the host's state has
            // been saved.
            transaction.replace(
                R.id.draw_style1_frame,
                drawFragment!!
            ).commitAllowingStateLoss()
        }
    }

    /**
     * 创建 Draw 视频组件
     */
    private fun createDrawWidget() {
        // Builds the draw feed with a quiz overlay (quizMode 1), no ad offset and the close button
        // hidden. Most listener callbacks only log. The real work is in onCreateQuizView,
        // onQuizBindData and the two-argument onDPPageChange.
        drawWidget = DrawWidgetFactory.get().createDraw(
            DPWidgetDrawParams.obtain()
                .liveAdCodeId("YOUR_LIVE_AD_CODE_ID")
                .liveNativeAdCodeId("YOUR_LIVE_NATIVE_AD_CODE_ID")
                .adOffset(0)
                .quizMode(1)
                .hideClose(true, null)
                .listener(object : IDPDrawListener() {
                    // The single-argument page change only logs. The overload taking data posts
                    // the RxBus event and updates pageIndex.
                    override fun onDPPageChange(position: Int) {
                        Logger.log("MusicFragment", "onDPPageChange: $position")
                    }

                    override fun onDPRequestStart(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPRequestStart")
                    }

                    override fun onDPRequestFail(i: Int, s: String, map: Map<String, Any>?) {
                        if (map == null) {
                            Logger.log("MusicFragment", "onDPRequestFail code = $i, msg = $s")
                        } else {
                            Logger.log(
                                "MusicFragment",
                                "onDPRequestFail code = $i, msg = $s, map = $map"
                            )
                        }
                    }

                    override fun onDPRequestSuccess(mutableList: MutableList<Map<String, Any>>) {
                        for (i in mutableList.indices) {
                            Logger.log("MusicFragment", "onDPRequestSuccess i=$i,map=${mutableList[i]}")
                        }
                    }

                    override fun onDPVideoPlay(map: Map<String, Any>) {
                        Logger.log("MusicFragment", "onDPVideoPlay map = $map")
                    }

                    override fun onDPVideoPause(map: Map<String, Any>) {
                        Logger.log("MusicFragment", "onDPVideoPause map = $map")
                    }

                    override fun onDPVideoContinue(map: Map<String, Any>) {
                        Logger.log("MusicFragment", "onDPVideoContinue map = $map")
                    }

                    override fun onDPVideoCompletion(map: Map<String, Any>) {
                        Logger.log("MusicFragment", "onDPVideoCompletion map = $map")
                    }

                    override fun onDPVideoOver(map: Map<String, Any>) {
                        Logger.log("MusicFragment", "onDPVideoOver map = $map")
                    }

                    // Runs each time the feed binds a quiz view to a video. It resets every
                    // marker, schedules a finger hint for 5 s later, fills the two option rows and
                    // their click handlers, and restores the answered look when reportedIndex
                    // names an option. Finally it subscribes the view to page-change events. Only
                    // two rows exist, and options is read at indices 0 and 1.
                    override fun onQuizBindData(
                        quizView: View,
                        options: List<String?>,
                        correctIndex: Int,
                        reportedIndex: Int,
                        quizHandler: IDPQuizHandler,
                        feedParams: Map<String, Any>
                    ) {
                        super.onQuizBindData(
                            quizView,
                            options,
                            correctIndex,
                            reportedIndex,
                            quizHandler,
                            feedParams
                        )
                        val ll_pop = quizView.findViewById<LinearLayout>(R.id.quiz_ll_pop)
                        val tv_pop = quizView.findViewById<TextView>(R.id.quiz_tv_pop)
                        val iv_finger = quizView.findViewById<LottieAnimationView>(R.id.quiz_iv_finger)
                        val rl_option0 =
                            quizView.findViewById<RelativeLayout>(R.id.rl_option0)
                        val rl_option1 =
                            quizView.findViewById<RelativeLayout>(R.id.rl_option1)
                        val iv_redbox0 = quizView.findViewById<ImageView>(R.id.quiz_iv_redbox0)
                        val iv_redbox1 = quizView.findViewById<ImageView>(R.id.quiz_iv_redbox1)
                        val iv_option0 = quizView.findViewById<ImageView>(R.id.quiz_iv_option0)
                        val iv_option1 = quizView.findViewById<ImageView>(R.id.quiz_iv_option1)
                        val iv_toast = quizView.findViewById<ImageView>(R.id.quiz_iv)
                        val tv_option0 = quizView.findViewById<TextView>(R.id.quiz_option0)
                        val tv_option1 = quizView.findViewById<TextView>(R.id.quiz_option1)

                        // The loop index doubles as the option index, so row 0 answers options[0]
                        // and row 1 answers options[1].
                        val optionViews = java.util.ArrayList<RelativeLayout>()
                        optionViews.add(rl_option0)
                        optionViews.add(rl_option1)

                        // Everything starts hidden so markers left by an earlier bind of the same
                        // view do not carry over to the new video.
                        iv_option0.visibility = View.GONE
                        iv_option1.visibility = View.GONE
                        iv_redbox0.visibility = View.GONE
                        iv_redbox1.visibility = View.GONE
                        ll_pop.visibility = View.GONE
                        tv_pop.visibility = View.GONE
                        iv_finger.visibility = View.GONE

                        // After 5 s, showFingerForOption points at the correct row, but only if
                        // the quiz is still unanswered. It runs on the fragment's handler, so it
                        // is dropped when the view is destroyed.
                        handler.postDelayed({
                            showFingerForOption(
                                rl_option0, iv_finger, ll_pop,
                                correctIndex
                            )
                        }, 5000)
                        for (i in optionViews.indices) {
                            // isCorrect, resultIcon and resultBg are computed per row and captured
                            // by that row's click listener, so a tap shows the result without
                            // looking anything up again.
                            val isCorrect = correctIndex == i
                            val resultIcon: Int
                            val resultBg: Int
                            if (isCorrect) {
                                // The red box marks the correct row only when the next reward goes
                                // through a rewarded video (nextIsAd).
                                if (musicBean != null && musicBean?.nextIsAd == true) {
                                    if (i == 0) {
                                        iv_redbox0.visibility = View.VISIBLE
                                    } else {
                                        iv_redbox1.visibility = View.VISIBLE
                                    }
                                }
                                resultIcon = R.drawable.icon_quiz_right
                                resultBg = R.drawable.icon_quiz_button_right_bg
                            } else {
                                resultIcon = R.drawable.icon_quiz_error
                                resultBg = R.drawable.icon_quiz_button_error_bg
                            }
                            // Each row gets the neutral background first. Only the reported row is
                            // then given its result background.
                            optionViews[i].setBackgroundResource(R.drawable.icon_quiz_button_bg)
                            val button = optionViews[i]
                            if (i == 0) {
                                tv_option0.text = options[i]
                            } else {
                                tv_option1.text = options[i]
                            }
                            // Setting a click listener also makes the row clickable again, which
                            // undoes the disabling left over from an earlier bind. Rows whose quiz
                            // was already answered are disabled again just below.
                            button.setOnClickListener {
                                onQuizOptionClicked(
                                    iv_redbox0, iv_redbox1, iv_finger, rl_option0, rl_option1,
                                    reportedIndex, iv_toast, isCorrect, button, i, iv_option0,
                                    resultIcon, iv_option1, resultBg, quizHandler,
                                    tv_pop, ll_pop
                                )
                            }
                            // The quiz was answered before this bind. Both rows are disabled, the
                            // reported row shows its result, and red boxes are cleared. Example:
                            // correctIndex 1, reportedIndex 0 leaves row 0 with the error icon and
                            // error background, and neither row reacts to taps.
                            if (reportedIndex == i) {
                                rl_option0.isClickable = false
                                rl_option1.isClickable = false
                                if (reportedIndex == 0) {
                                    iv_option0.visibility = View.VISIBLE
                                    iv_option0.setBackgroundResource(resultIcon)
                                } else {
                                    iv_option1.visibility = View.VISIBLE
                                    iv_option1.setBackgroundResource(resultIcon)
                                }
                                iv_redbox0.visibility = View.GONE
                                iv_redbox1.visibility = View.GONE
                                button.setBackgroundResource(resultBg)
                            }
                        }

                        // Every page-change event re-evaluates this view's red box, whatever the
                        // event carries. The box is shown on the correct row only while nextIsAd
                        // holds and that row is still clickable; otherwise both boxes are hidden.
                        // With musicBean null nothing changes.
                        RxBus.get().toObservable(RxBus.RxEvent::class.java).subscribe(object : Observer<RxBus.RxEvent> {
                            // A rebound quiz view drops the subscription of its earlier bind.
                            override fun onSubscribe(d: Disposable) {
                                (quizView.getTag(R.id.quiz_ll_pop) as Disposable?)?.let { quizSubscriptions.remove(it) }
                                quizView.setTag(R.id.quiz_ll_pop, d)
                                quizSubscriptions.add(d)
                            }
                            override fun onNext(courseEvent: RxBus.RxEvent) {
                                for (i in optionViews.indices) {
                                    if (correctIndex == i) {
                                        if (musicBean != null) {
                                            if (musicBean!!.nextIsAd && optionViews[i].isClickable) {
                                                iv_redbox0.visibility = View.GONE
                                                iv_redbox1.visibility = View.GONE
                                                if (i == 0) {
                                                    iv_redbox0.visibility = View.VISIBLE
                                                } else {
                                                    iv_redbox1.visibility = View.VISIBLE
                                                }
                                            } else {
                                                iv_redbox0.visibility = View.GONE
                                                iv_redbox1.visibility = View.GONE
                                            }
                                        }
                                    }
                                }
                            }

                            override fun onError(e: Throwable) {}
                            override fun onComplete() {}
                        })
                    }

                    // The layout is inflated without being attached. The parent only supplies
                    // layout params, and the feed adds the returned view itself.
                    override fun onCreateQuizView(parent: ViewGroup): View {
                        val quizView = LayoutInflater.from(parent.context).inflate(
                            R.layout.media_layout_quiz,
                            parent,
                            false
                        )
                        Logger.log("MusicFragment", "onCreateQuizView")
                        return quizView
                    }

                    override fun onDPRefreshFinish() {
                        Logger.log("MusicFragment", "onDPRefreshFinish")
                    }

                    override fun onDPPageStateChanged(state: DPPageState?) {
                        Logger.log("MusicFragment", "onDPPageStateChanged pageState = $state")
                    }

                    override fun onDPClickAvatar(data: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPClickAvatar map = $data")
                    }

                    override fun onDPClickAuthorName(data: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPClickAuthorName map = $data")
                    }

                    override fun onDPClickLike(isLike: Boolean, data: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPClickLike isLike = $isLike, map = $data")
                    }


                    override fun onDPClickComment(data: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPClickComment map = $data")
                    }

                    override fun onDPClickShare(data: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPClickShare map = $data")
                    }

                    override fun onDPReportResult(isSuccess: Boolean) {
                        Logger.log("MusicFragment", "onDPReportResult isSucceed = $isSuccess")
                    }

                    override fun onDPPageChange(position: Int, data: Map<String, Any>?) {
                        // Posting on every page change makes each subscribed quiz view refresh its
                        // red box for the current nextIsAd.
                        RxBus.get().post(RxBus.RxEvent(data!!["group_id"].toString()))
                        pageIndex = position
                        Logger.log("MusicFragment", "onDPPageChange: $position, map = $data")
                    }

                    override fun onDPReportResult(isSuccess: Boolean, map: Map<String, Any>?) {
                        Logger.log(
                            "MusicFragment",
                            "onDPReportResult isSucceed = $isSuccess, map = $map"
                        )
                    }

                    override fun onDPClose() {
                        Logger.log("MusicFragment", "onDPClose")
                    }
                })
                .adListener(object : IDPAdListener() {
                    override fun onDPAdRequest(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdRequest map =  $map")
                    }

                    override fun onDPAdRequestSuccess(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdRequestSuccess map = $map")
                    }

                    override fun onDPAdRequestFail(i: Int, s: String, map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdRequestFail map = $map")
                    }

                    override fun onDPAdFillFail(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdFillFail map = $map")
                    }

                    override fun onDPAdShow(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdShow map = $map")
                    }

                    override fun onDPAdClicked(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdClicked map = $map")
                    }

                    override fun onDPAdPlayComplete(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdPlayComplete map = $map")
                    }

                    override fun onDPAdPlayPause(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdPlayPause map = $map")
                    }

                    override fun onDPAdPlayContinue(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdPlayContinue map = $map")
                    }

                    override fun onDPAdPlayStart(map: Map<String, Any>?) {
                        Logger.log("MusicFragment", "onDPAdPlayStart map = $map")
                    }
                })
        )
    }

    /**
     * 开启提现
     */
    private fun openCashPage(view: View) {
        // Without data the tap does nothing. NineActivity opens only once completeCount reaches
        // turnNeedCount; for example, 3 of 5 does nothing and 5 of 5 opens it.
        val bean = musicBean ?: return
        if (bean.completeCount >= bean.turnNeedCount) {
            val bundle = Bundle().apply {
                putString("DRAW_ID", bean.unitId)
                putString("CASH", bean.cash)
            }
            openActivityWithBundle(NineActivity::class.java, bundle)
        }
    }

    /**
     * 刷新状态
     */
    override fun refreshMusic() {
        // Hides the cash panel until the next showMusic decides whether to show it, and creates
        // the draw widget if that has not happened yet.
        requireView().findViewById<RelativeLayout>(R.id.rl_open_cash).visibility = View.GONE
        if (!isSdkReady) {
            initDrawWidget()
        }
    }

    /**
     * 设置当前看点信息
     */
    override fun showMusic(data: MusicBean) {
        if (!isSdkReady) {
            initDrawWidget()
        }
        musicBean = data
        // Server values replace the local totals, and a missing userMsg counts as 0 for both.
        amount = data.userMsg?.coin ?: 0
        yuanbao = data.userMsg?.diamonds ?: 0
        requireView().findViewById<TextView>(R.id.tv_cash).text =
            CoinConverter.convert(amount) + "元"
        requireView().findViewById<TextView>(R.id.tv_gold).text = "$yuanbao" + "个"
        if (data.openCash) {
            requireView().findViewById<RelativeLayout>(R.id.rl_open_cash).visibility = View.VISIBLE
            // Example: completeCount 3 and turnNeedCount 5 give the text "3/5", a bar at 3 of max
            // 5, and the hint asking for 2 more answers.
            requireView().findViewById<TextView>(R.id.tv_open_cash_progress).text =
                String.format("%d/%d", data.completeCount, data.turnNeedCount)
            requireView().findViewById<ProgressBar>(R.id.pb_open_cash).max = data.turnNeedCount
            requireView().findViewById<ProgressBar>(R.id.pb_open_cash).progress = data.completeCount

            // 判断是否能跳转到提现页面
            if (data.completeCount >= data.turnNeedCount) {
                // 隐藏提现提示文案
                requireView().findViewById<TextView>(R.id.tv_open_cash_info).visibility = View.GONE

                // 完成任务时自动打开提现页面
                if (!hasOpenedCash) {
                    // The flag is set before posting, so a second showMusic within the 800 ms
                    // window cannot schedule another opening.
                    hasOpenedCash = true
                    // 延迟800ms打开提现页面
                    Handler(Looper.getMainLooper()).postDelayed({
                        openNineActivity(data)
                    }, 800)
                }
            } else {
                // 显示"再答N题立即提现"文案
                requireView().findViewById<TextView>(R.id.tv_open_cash_info).visibility = View.VISIBLE

                // The remaining count is turnNeedCount − completeCount, coloured red between the
                // two fixed phrases.
                requireView().findViewById<TextView>(R.id.tv_open_cash_info).text = SpanUtils()
                    .append("再答")
                    .append("" + (data.turnNeedCount-data.completeCount))
                    .setForegroundColor(ContextCompat.getColor(mContext, R.color.red))
                    .append("题立即提现")
                    .create()
            }
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_open_cash).visibility = View.GONE
        }
    }

    /**
     * 更新进度
     */
    override fun updateMusicProgress(amount: Int, yuanbao: Int) {
        // Handles a confirmed reward according to the tag recorded when it was submitted. CLICK
        // and ALL add the amounts to the local totals with animation. MORE passes them to
        // SongAwardActivity under request code 12867, and its result comes back through
        // onActivityResult. Any other tag only reloads. Music info is reloaded in every case.
        SongSessionManager.get().reset()
        when (tag) {
            "REWARD_GUESS_SONG_CLICK",
            "REWARD_GUESS_SONG_ALL" -> addRewards(amount, yuanbao)
            "REWARD_GUESS_SONG_MORE" -> {
                val bundle = Bundle().apply {
                    putInt("SONG_REDPACKET", amount)
                    putInt("SONG_YUANBAO", yuanbao)
                }
                launchActivityForResult(SongAwardActivity::class.java, 12867, bundle)
            }
        }
        musicPresenter.loadMusicInfo()
    }

    /**
     * 初始化数据监听
     */
    override fun initView() {
        // The presenter gets this view before any button can trigger a load.
        musicPresenter.attachView(this)

        // 提现进度
        requireView().findViewById<RelativeLayout>(R.id.rl_open_cash)
            .setOnClickListener { view -> openCashPage(view) }

        requireView().findViewById<Button>(R.id.btn_draw_gold).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btn_draw_cash).setOnClickListener(this)
    }

    /**
     * 中间值回调
     */
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request or result code is handled here. When the extras are missing both values
        // become 0, and addRewards then returns without changing anything.
        val amount = data?.extras?.getInt("SONG_REDPACKET", 0) ?: 0
        val yuanbao = data?.extras?.getInt("SONG_YUANBAO", 0) ?: 0
        addRewards(amount, yuanbao)
    }

    override fun onClick(v: View?) {
        // Fast repeated taps on the same view id are dropped.
        if (ClickUtils.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            // Both buttons lead to the same place, MainActivity's my tab.
            R.id.btn_draw_gold -> {
                (requireActivity() as MainActivity).showMyTab()
            }
            R.id.btn_draw_cash -> {
                (requireActivity() as MainActivity).showMyTab()
            }
        }
    }

    /**
     * 可见性改变
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The draw widget's fragment is told about the hide or show, so its playback follows this
        // fragment.
        drawWidget?.fragment?.onHiddenChanged(hidden)
    }

    override fun onInvisible() {
        super.onInvisible()
        // Pauses the embedded feed and marks it invisible to the user while this fragment is off
        // screen.
        drawWidget?.fragment?.onPause()
        drawWidget?.fragment?.userVisibleHint = false
    }

    override fun onVisible() {
        super.onVisible()
        // The feed resumes and data reloads only when tab 1 is the current tab.
        if (AppConfig.currentTab == 1) {
            drawWidget?.fragment?.onResume()
            drawWidget?.fragment?.userVisibleHint = true
            MyExpressManager.getInstance().refresh()

            // 刷新presenter数据
            musicPresenter.loadMusicInfo()

            // 需要时重新拉取数据
            if (AppConfig.needRefreshMusic) {
                // The flag is cleared before the delayed reload is posted, so one request triggers
                // only one extra load 1.5 s after the immediate one.
                AppConfig.needRefreshMusic = false
                // 延迟一下再刷新数据
                Handler(Looper.getMainLooper()).postDelayed({
                    refreshPresenterData()
                }, 1500)
            }
        }
    }

    /**
     * 刷新数据
     */
    private fun refreshPresenterData() {
        // 重新加载presenter数据
        musicPresenter.loadMusicInfo()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * 获取Fragment布局
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_music
    }

    /**
     * 页面销毁
     */
    override fun onDestroyView() {
        // Pending delayed steps read the view, and quiz subscriptions hold it, so both end here.
        handler.removeCallbacksAndMessages(null)
        quizSubscriptions.clear()
        super.onDestroyView()
    }

    /**
     * 释放资源
     */
    override fun onReleaseResources() {
    }

    /**
     * The finger becomes visible at once with an empty LottieDrawable. The drawable is filled and
     * starts looping only when the composition has loaded from the asset.
     */
    private fun showFingerHint(iv_finger: LottieAnimationView) {
        iv_finger.visibility = View.VISIBLE
        val drawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(
            context, "home_shouzhi.json"
        ).addListener { composition: LottieComposition ->
            playFingerAnimation(drawable, composition)
        }
        iv_finger.setImageDrawable(drawable)
    }

    private fun playFingerAnimation(
        drawable: LottieDrawable,
        composition: LottieComposition
    ) {
        // The animation's images are read from the home_shouzhi/ assets folder, and the
        // composition loops until cancelAnimation.
        drawable.setImagesAssetsFolder("home_shouzhi/")
        drawable.setComposition(composition)
        drawable.loop(true)
        drawable.playAnimation()
    }

    /**
     * Opens the withdrawal page with the unit id and cash value, the same extras openCashPage
     * sends.
     */
    private fun openNineActivity(bean: MusicBean) {
        val bundle = Bundle().apply {
            putString("DRAW_ID", bean.unitId)
            putString("CASH", bean.cash)
        }
        openActivityWithBundle(NineActivity::class.java, bundle)
    }

    /**
     * Shows the pop's 8-second countdown with 1-second ticks. Tapping the pop dismisses it and
     * asks for a further reward through a rewarded video. Example tick: 5400 ms left gives 5400 /
     * 1000 = 5 and the text " 5S后消失" (padded to two digits).
     */
    private fun startCountDown(
        ll_pop: LinearLayout, tv_pop: TextView,
        iv_finger: LottieAnimationView
    ) {
        val d = 1000 * 8.toLong()
        // An earlier pop's timer and pulse end here, so its finish cannot stop this one.
        countDownTimer?.stop()
        pulseAnimation?.stop()
        iv_finger.cancelAnimation()
        iv_finger.visibility = View.GONE
        // A tap on the pop leads to dismissQuizAndRequestMore, which starts the MORE reward ad.
        ll_pop.setOnClickListener { view -> dismissQuizAndRequestMore(ll_pop, tv_pop) }
        SongSessionManager.get().reset()
        countDownTimer = CountDownTimerSupport(d, 1000)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                tv_pop.text = String.format(
                    "%2dS后消失", (millisUntilFinished / 1000).toInt()
                )
            }

            // When the time runs out, the pop, its text and the finger are hidden, and both fields
            // are cleared so nothing later stops a stale timer.
            override fun onFinish() {
                countDownTimer?.stop()
                pulseAnimation?.stop()
                countDownTimer = null
                pulseAnimation = null
                iv_finger.cancelAnimation()
                iv_finger.visibility = View.GONE
                ll_pop.visibility = View.GONE
                tv_pop.visibility = View.GONE
            }
        })
        countDownTimer?.start()
        // The pulse and the finger start 200 ms after the timer, through the fragment handler so
        // they are dropped when the view is destroyed.
        handler.postDelayed({ startPulse(ll_pop, iv_finger) }, 200)
    }

    /**
     * Hides the pop and ends its timer and pulse before the ad shows. The rewarded video then runs
     * under the MORE tag, whose confirmation opens SongAwardActivity.
     */
    private fun dismissQuizAndRequestMore(
        ll_pop: LinearLayout,
        tv_pop: TextView?
    ) {
        ll_pop.visibility = View.GONE
        tv_pop?.visibility = View.GONE
        countDownTimer?.stop()
        pulseAnimation?.stop()
        countDownTimer = null
        pulseAnimation = null
        loadRewardAd("REWARD_GUESS_SONG_MORE")
    }

    private fun startPulse(
        ll_pop: LinearLayout,
        iv_finger: LottieAnimationView
    ) {
        // repeat(-1) pulses the pop without end, until the countdown finishes, the pop is
        // dismissed or a new countdown stops it.
        pulseAnimation =
            YoYo.with(Techniques.Pulse).duration(1000).repeat(-1).playOn(ll_pop)
        val params = iv_finger.layoutParams as RelativeLayout.LayoutParams
        // Aligns the finger with the top of the pop, so the hint points at the pop rather than at
        // an option row.
        params.addRule(RelativeLayout.ALIGN_TOP, R.id.quiz_ll_pop)
        showFingerHint(iv_finger)
    }

    /**
     * 累计金额和元宝增加
     */
    private fun addRewards(amount: Int, yuanbao: Int) {
        // Returns without changing anything when neither amount is positive.
        if (amount <= 0 && yuanbao <= 0) {
            return
        }
        this@MusicFragment.amount += amount
        this@MusicFragment.yuanbao += yuanbao
        requireView().findViewById<TextView>(R.id.tv_cash).text =
            CoinConverter.convert(this@MusicFragment.amount) + "元"
        requireView().findViewById<TextView>(R.id.tv_gold).text =
            this@MusicFragment.yuanbao.toString() + "个"
        // The panel first shows both rows, and each non-positive part is then hidden. Example:
        // amount 30, yuanbao 0 shows "+30" for cash, hides the gold row and schedules only the
        // cash flights.
        requireView().findViewById<ConstraintLayout>(R.id.cl_reward).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_cash_reward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_cash_reward).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.iv_gold_reward).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_gold_reward).visibility = View.VISIBLE
        if (amount <= 0) {
            requireView().findViewById<ImageView>(R.id.iv_cash_reward).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_cash_reward).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_cash_reward).text = "+$amount"
            handler.postDelayed({ flyCashStep0() }, 100)
        }
        if (yuanbao <= 0) {
            requireView().findViewById<ImageView>(R.id.iv_gold_reward).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_gold_reward).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_gold_reward).text = "+$yuanbao"
            handler.postDelayed({ flyGoldStep0() }, 100)
        }
        // Timeline from this call: the first flight starts at 100 ms, then the others at 300, 500
        // and 900 ms, and the box pulses at 1100 ms. The last 500 ms flight ends at 1400 ms,
        // before the panel hides at 1500 ms.
        handler.postDelayed({ hideRewardPanel() }, 1500)
    }

    /**
     * Starts four gold-icon flights 0, 200, 400 and 800 ms apart, then pulses the gold box 1000 ms
     * after the first.
     */
    private fun flyGoldStep0() {
        val currentView = requireView().findViewById<ImageView>(R.id.iv_gold_reward)
        val targetView = requireView().findViewById<ImageView>(R.id.iv_gold)
        flyGoodsToTarget(currentView, targetView)
        handler.postDelayed({ flyGoldStep1() }, 200)
        handler.postDelayed({ flyGoldStep2() }, 400)
        handler.postDelayed({ flyGoldStep3() }, 800)
        handler.postDelayed({ pulseGoldBox() }, 1000)
    }

    private fun flyGoldStep1() {
        // 动画第2次执行
        val currentView = requireView().findViewById<ImageView>(R.id.iv_gold_reward)
        val targetView = requireView().findViewById<ImageView>(R.id.iv_gold)
        flyGoodsToTarget(currentView, targetView)
    }

    private fun flyGoldStep2() {
        // 动画第3次执行
        val currentView = requireView().findViewById<ImageView>(R.id.iv_gold_reward)
        val targetView = requireView().findViewById<ImageView>(R.id.iv_gold)
        flyGoodsToTarget(currentView, targetView)
    }

    private fun flyGoldStep3() {
        // 动画第4次执行
        val currentView = requireView().findViewById<ImageView>(R.id.iv_gold_reward)
        val targetView = requireView().findViewById<ImageView>(R.id.iv_gold)
        flyGoodsToTarget(currentView, targetView)
    }

    /**
     * Pulses the gold box once the flights have arrived.
     */
    private fun pulseGoldBox() {
        // A one-shot 300 ms pulse, kept out of pulseAnimation, which holds the pop's endless pulse.
        YoYo.with(Techniques.Pulse).duration(300)
            .playOn(requireView().findViewById<RelativeLayout>(R.id.rl_gold))
    }

    private fun hideRewardPanel() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_reward).visibility = View.GONE
    }

    /**
     * The cash counterpart of flyGoldStep0, with the same timing, flying from iv_cash_reward to
     * iv_cash.
     */
    private fun flyCashStep0() {
        val currentView = requireView().findViewById<ImageView>(R.id.iv_cash_reward)
        val targetView = requireView().findViewById<ImageView>(R.id.iv_cash)
        flyGoodsToTarget(currentView, targetView)
        handler.postDelayed({ flyCashStep1() }, 200)
        handler.postDelayed({ flyCashStep2() }, 400)
        handler.postDelayed({ flyCashStep3() }, 800)
        handler.postDelayed({ pulseCashBox() }, 1000)
    }

    private fun flyCashStep1() {
        // 动画第2次执行
        val currentView = requireView().findViewById<ImageView>(R.id.iv_cash_reward)
        val targetView = requireView().findViewById<ImageView>(R.id.iv_cash)
        flyGoodsToTarget(currentView, targetView)
    }

    private fun flyCashStep2() {
        // 动画第3次执行
        val currentView = requireView().findViewById<ImageView>(R.id.iv_cash_reward)
        val targetView = requireView().findViewById<ImageView>(R.id.iv_cash)
        flyGoodsToTarget(currentView, targetView)
    }

    private fun flyCashStep3() {
        // 动画第4次执行
        val currentView = requireView().findViewById<ImageView>(R.id.iv_cash_reward)
        val targetView = requireView().findViewById<ImageView>(R.id.iv_cash)
        flyGoodsToTarget(currentView, targetView)
    }

    private fun pulseCashBox() {
        // Kept out of pulseAnimation, which holds the pop's endless pulse.
        YoYo.with(Techniques.Pulse).duration(300)
            .playOn(requireView().findViewById<RelativeLayout>(R.id.rl_cash))
    }

    private fun showFingerForOption(
        rl_option0: RelativeLayout,
        iv_finger: LottieAnimationView, ll_pop: LinearLayout,
        correctIndex: Int
    ) {
        // Answering disables both rows together, so a non-clickable row 0 means this quiz is
        // answered and no hint is needed.
        if (!rl_option0.isClickable) {
            return
        }
        val params = iv_finger.layoutParams as RelativeLayout.LayoutParams
        val paramsPop = ll_pop.layoutParams as RelativeLayout.LayoutParams
        // The finger and the pop are aligned to the top of the correct row. For example,
        // correctIndex 1 aligns both to rl_option1.
        if (correctIndex == 0) {
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_option0)
            paramsPop.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_option0)
        } else {
            params.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_option1)
            paramsPop.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_option1)
        }
        showFingerHint(iv_finger)
    }

    /**
     * Handles a tap on an option row. It clears the markers and disables both rows first, and
     * stops there if the quiz was already reported when the view was bound. Otherwise it shows the
     * right or wrong toast, marks the tapped row and reports the index to the feed. On a correct
     * answer with data present, it either plays the ALL rewarded video or submits the CLICK reward
     * and shows the countdown pop. A wrong answer earns nothing.
     */
    private fun onQuizOptionClicked(
        iv_redbox0: ImageView,
        iv_redbox1: ImageView,
        iv_finger: LottieAnimationView,
        rl_option0: RelativeLayout,
        rl_option1: RelativeLayout,
        reportedIndex: Int,
        iv_toast: ImageView,
        isCorrect: Boolean,
        rl: RelativeLayout,
        i: Int,
        iv_option0: ImageView,
        resultIcon: Int,
        iv_option1: ImageView,
        resultBg: Int,
        quizHandler: IDPQuizHandler,
        tv_pop: TextView,
        ll_pop: LinearLayout
    ) {
        iv_redbox0.visibility = View.GONE
        iv_redbox1.visibility = View.GONE
        iv_finger.visibility = View.GONE
        rl_option0.isClickable = false
        rl_option1.isClickable = false
        // reportedIndex is the value captured at bind time, and -1 marks a quiz with no reported
        // answer.
        if (reportedIndex != -1) return
        iv_toast.visibility = View.VISIBLE
        if (isCorrect) {
            iv_toast.setBackgroundResource(R.drawable.icon_quiz_right_toast_bg)
        } else {
            iv_toast.setBackgroundResource(R.drawable.icon_quiz_error_toast_bg)
        }
        rl.setBackgroundResource(R.drawable.icon_quiz_button_bg)
        if (i == 0) {
            iv_option0.visibility = View.VISIBLE
            iv_option0.setBackgroundResource(resultIcon)
        } else {
            iv_option1.visibility = View.VISIBLE
            iv_option1.setBackgroundResource(resultIcon)
        }
        rl.setBackgroundResource(resultBg)
        // The chosen index goes back to the feed so that a later bind of this video arrives with
        // reportedIndex set.
        quizHandler.reportResult(i)
        val bean = musicBean
        if (bean != null && isCorrect) {
            if (bean.nextIsAd) {
                loadRewardAd("REWARD_GUESS_SONG_ALL")
            } else {
                // The tag is recorded before submitting so that updateMusicProgress takes the
                // branch that animates the totals.
                tag = "REWARD_GUESS_SONG_CLICK"
                musicPresenter.submitReward("REWARD_GUESS_SONG_CLICK")
                tv_pop.visibility = View.VISIBLE
                ll_pop.visibility = View.VISIBLE
                startCountDown(ll_pop, tv_pop, iv_finger)
            }
        }
        // The right or wrong toast disappears 1 s after the tap.
        handler.postDelayed({ hideToast(iv_toast) }, 1000)
    }

    private fun hideToast(iv_toast: ImageView) {
        iv_toast.visibility = View.GONE
    }

    companion object
}
