/*
 * Plays a drama's episodes in a vertical paged video view, with ad pages and a locked page mixed
 * in. parseArguments supplies the starting bean. initData attaches the presenter and requests the
 * episode list, and the presenter's showIndexList callback picks the opening position and fills
 * the view from buildVideoItems. Paging hides the bottom bar on ad or locked pages; on episode
 * pages it records the watched episode and may show a VIP dialog. A rewarded ad unlocks more
 * episodes, which arrive through showIndexRefresh, and returning to the screen as a new VIP
 * reloads the list.
 */
package com.ralvemex.miniplaylet.video.tx

import android.app.Dialog
import android.os.Bundle
import android.view.View
import listener.EpisodeCallbacks
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ad.AdListener
import com.ralvemex.miniplaylet.ad.AdLoader
import com.ralvemex.miniplaylet.ad.AdManager
import com.ralvemex.miniplaylet.ad.draw.DrawExpressManager
import com.ralvemex.miniplaylet.ad.express.ExpressManager
import com.ralvemex.miniplaylet.mvp.model.IndexList
import com.ralvemex.miniplaylet.mvp.model.RDVideoBean
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.mvp.model.VideoMultiItemEntity
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity
import com.ralvemex.miniplaylet.ui.widgets.DialogListener
import com.ralvemex.miniplaylet.ui.widgets.VideoEpisodeDialog
import com.ralvemex.miniplaylet.ui.widgets.VipCountDialog
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_tx_video.*
import app.sdk.AuthManager
import app.sdk.VideoLauncher
import app.view.VideoView
import app.video.adapter.ShortVideoAdapter
import util.ClickUtils
import presenter.VideoPresenter

class TxVideoActivity : BaseActivity(), View.OnClickListener, VideoView,
    EpisodeCallbacks.OnEpisodeClickListener,
    ShortVideoAdapter.ChildClickListener {

    private var isNextVideo: Boolean = false
    /**
     * Zero-based item position the list opens at; showIndexList derives it from the incoming bean.
     */
    private var currentIndex = 1
    var videoBean: VedioBean? = null
    private var orderTags: ArrayList<String>? = null
    private var indexList: IndexList? = null
    private var episodeDialog: VideoEpisodeDialog? = null
    private var tips: ArrayList<String>? = null
    private val episodes = ArrayList<IndexList.VedioEpisodeBean>()
    val videoPresenter: VideoPresenter by lazy { VideoPresenter() }
    /**
     * VIP status captured when the activity is constructed, compared in onResume to detect a
     * change made while the screen was away.
     */
    private var wasVip = AuthManager.getInstance().isVip()

    override fun parseArguments(intent: Bundle?) {
        val vedioString = intent?.getString("VEDIO_BEAN")
        isNextVideo = intent?.let { it.getBoolean("VEDIO_NEXT", false) } ?: false
        videoBean = Gson().fromJson(vedioString, VedioBean::class.java)
        orderTags = videoBean?.orderTags
        // Opening in "next" mode moves one past the recommended episode, so a recommendIndex of 4
        // becomes 5.
        if (isNextVideo) {
            videoBean?.recommendIndex = videoBean?.recommendIndex!! + 1
        }
        super.parseArguments(intent)
    }

    override fun updateVideoProgress(preventTime: Int, totalTime: Int) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tx_video
    }

    override fun showVideo(data: RDVideoBean) {

    }

    override fun showVideoEnd() {

    }

    override fun hideVideoLoading() {

    }

    override fun shouldShowTitle(): Boolean {
        return false
    }

    override fun showIndexList(indexList: IndexList) {
        // Reads the incoming bean before it is replaced below. For example, recommendIndex 5 gives
        // 4, which is capped at 2 when unlockIndex is 3. In the other branch, seeIndex 7 gives 6.
        if (isNextVideo) {
            currentIndex = videoBean!!.recommendIndex - 1
            if (currentIndex >= videoBean!!.unlockIndex - 1) {
                currentIndex = videoBean!!.unlockIndex - 1
            }
        } else {
            currentIndex = videoBean!!.seeIndex - 1
        }

        // Any out-of-range result falls back to the first item, including the 0 produced by a
        // seeIndex of 1.
        if (currentIndex > videoBean!!.vedioTotal || currentIndex <= 0) {
            currentIndex = 0
        }

        tips = indexList.tip
        // From here on, the server's bean replaces the argument bean for every later read.
        videoBean = indexList.vedioMsg
        this.indexList = indexList
        // Episodes are cleared before they are added, so a repeat load triggered from onResume
        // does not duplicate them.
        episodes.clear()
        episodes.addAll(indexList.list)
        super_short_video_view.setVideoData(videoBean, buildVideoItems(), currentIndex)
    }


    private fun bindViews() {
        // Ad preloading is skipped for VIP users.
        if (!AuthManager.getInstance().isVip()) {
            ExpressManager.getInstance().loadAd()
            DrawExpressManager.getInstance().loadAd()
        }

        episode_tv.text = String.format(
            "共%d集  %s",
            videoBean?.vedioTotal,
            if (videoBean?.let { it.completeStatus == 0 } == true) "已完结" else "更新中"
        )
        super_short_video_view.setOnCustomChildClickListener(this)
        super_short_video_view.setOnPageChangeListener { position ->
            if (super_short_video_view.isAdItem(position) || super_short_video_view.isLockedItem(position)) {
                fm_bottom.visibility = View.GONE
                super_short_video_view.pause()
            } else {
                fm_bottom.visibility = View.VISIBLE
                showVipDialog(positionToEpisodeIndex(position))

                val dataList = super_short_video_view.data
                // Only real episode items (type 1) record progress. The watched index is written
                // back to the bean together with the saved order tags and handed to VideoLauncher.
                if (dataList.size > position && dataList[position].itemType == 1) {
                    videoBean!!.seeIndex = dataList[position].video!!.vedioIndex
                    videoBean!!.orderTags = orderTags
                    VideoLauncher.play(videoBean!!)
                }
            }
        }
        fm_bottom.setOnClickListener(this)
        close_iv.setOnClickListener(this)
    }

    /**
     * Maps a page to its episode number. Episode items give their vedioIndex; any other item falls
     * back to the raw position.
     */
    private fun positionToEpisodeIndex(position: Int): Int {
        val dataList = super_short_video_view.data
        return if (dataList.size > 0 && dataList[position].itemType == 1) {
            dataList[position].video!!.vedioIndex
        } else {
            position
        }
    }

    /**
     * Linear search for the episode item with this vedioIndex. If nothing matches, the index
     * itself is returned and used as a position.
     */
    private fun findPositionOfEpisode(index: Int): Int {
        val dataList = super_short_video_view.data
        if (dataList.size > 0) {
            for (i in dataList.indices) {
                if (dataList[i].itemType == 1 && dataList[i].video!!.vedioIndex == index) {
                    return i
                }
            }
        }
        return index
    }

    /**
     * Builds one type-1 item per loaded episode, then adds one type-2 locked item when not every
     * episode is unlocked; that item reuses the first episode only to fill the entity. For
     * example, 3 episodes with unlockIndex 3 and vedioTotal 10 give 4 items, the last one locked.
     * With no episodes the list is empty.
     */
    private fun buildVideoItems(): List<VideoMultiItemEntity> {
        val list: MutableList<VideoMultiItemEntity> = ArrayList()
        if (episodes.size > 0) {
            var episode: IndexList.VedioEpisodeBean
            for (i in episodes.indices) {
                episode = episodes[i]
                list.add(
                    VideoMultiItemEntity(
                        1,
                        episode,
                        VideoModel(episode.vedioUrl)
                    )
                )
            }

            if (videoBean!!.unlockIndex < videoBean!!.vedioTotal) {
                list.add(
                    VideoMultiItemEntity(
                        2,
                        episodes[0],
                        VideoModel(episodes[0].vedioUrl)
                    )
                )
            }

        }
        return list
    }

    private fun showEpisodeDialog() {
        // Prevents a second dialog from opening over one that is already showing.
        if (episodeDialog != null && episodeDialog!!.isShowing) return
        episodeDialog =
            VideoEpisodeDialog(this, videoBean, object : DialogListener() {
                override fun onClick(dialog: Dialog?, view: View?) {
                    super.onClick(dialog, view)
                    dialog?.dismiss()
                }
            })
        episodeDialog!!.setCurrentIndex(super_short_video_view.realSeeIndex)
        episodeDialog!!.setOnEpisodeClickListener(this)
        episodeDialog!!.show()
    }

    override fun initData() {
        // The view is attached before loading so that presenter results have a target.
        videoPresenter.attachView(this)
        videoBean?.let { videoPresenter.loadVideo("" + it.vedioId) }
        bindViews()
    }

    override fun onChildClick(view: View, position: Int) {
        when (view.id) {
            R.id.unlock -> {
                AdManager.getInstance()
                    .showRewardVideo(this, "VEDIO_UNLOCK", object : AdListener {
                        // Set once the ad has been shown, so a later failure does not start the
                        // fallback ad.
                        private var adShown = false
                        override fun onAdShow() {
                            adShown = true
                        }

                        override fun onAdRewarded(options: HashMap<String, Any>?) {
                            // Rewards that come without options are ignored. Otherwise the video
                            // id is added to the options and the presenter performs the unlock.
                            if (options != null) {
                                options["vedioId"] = videoBean!!.vedioId
                                videoPresenter.unlock(options)
                            }
                        }

                        override fun onAdFailed() {
                            if (adShown) {
                                return
                            }
                            // The ad failed before it started, so try the fallback loader
                            AdLoader.load(
                                this@TxVideoActivity,
                                "VEDIO_UNLOCK",
                                UnlockAdListener(this@TxVideoActivity)
                            )
                        }
                    })
            }
            R.id.episode_content_ll ->
                finish()
        }
    }

    /**
     * Appends newly unlocked episodes and treats every loaded episode as unlocked. Once
     * unlockIndex reaches vedioTotal, the rebuilt list has no locked item.
     */
    override fun showIndexRefresh(indexList: IndexList) {
        episodes.addAll(indexList.list)
        videoBean!!.unlockIndex = episodes.size
        super_short_video_view.refreshData(buildVideoItems())
    }

    override fun onEpisodeClick(vedioIndex : Int) {
        episodeDialog?.dismiss()
        val dataList = super_short_video_view.data
        // Choosing a locked episode jumps to the last item, which is the locked page when one
        // exists. An unlocked choice looks up the item whose vedioIndex is one higher, so 2 finds
        // episode 3.
        if ( vedioIndex >= videoBean!!.unlockIndex) {
            super_short_video_view.scrollToPosition(dataList.size - 1)
        } else {
            super_short_video_view.scrollToPosition(findPositionOfEpisode(vedioIndex + 1))
        }
    }

    override fun onClick(v: View?) {
        // Repeated taps on the same view in quick succession are ignored.
        if (ClickUtils.isFastClick(v?.id)) {
            return
        }
        when (v?.id) {
            R.id.close_iv -> finish()
            R.id.fm_bottom -> showEpisodeDialog()
        }
    }

    override fun onDestroy() {
        // Playback stops before the base teardown, and the view is released after it. The ad
        // managers and the presenter are released after that.
        super_short_video_view.stop()
        super.onDestroy()
        super_short_video_view.release()
        DrawExpressManager.getInstance().destroy()
        ExpressManager.getInstance().destroy()
        videoPresenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        super_short_video_view.pause()
    }

    override fun onResume() {
        super.onResume()
        super_short_video_view.resume()
        // Acts only when VIP status has changed. On becoming VIP it clears next-video mode, so
        // showIndexList starts from seeIndex, which page changes keep current, and then it reloads
        // the list.
        if (wasVip != AuthManager.getInstance().isVip()){
            wasVip = AuthManager.getInstance().isVip()
            if (AuthManager.getInstance().isVip()) {
                isNextVideo = false
                currentIndex = super_short_video_view.currentPosition
                videoBean?.let { videoPresenter.loadVideo("" + it.vedioId) }
            }
        }
    }

    /**
     * Shows the VIP countdown dialog for episodes 2 through tipMaxIndex that are also unlocked; a
     * tipMaxIndex of 0 disables it. For example, with tipMaxIndex 4 and unlockIndex 6, episode 3
     * shows the dialog but episode 5 does not.
     */
    private fun showVipDialog(index: Int) {
        if (isFinishing) return
        if (videoBean!!.tipMaxIndex == 0) {
            return
        }

        if (index == 1) {
            return
        }

        if (videoBean!!.tipMaxIndex >= index && index <= videoBean!!.unlockIndex) {
            VipCountDialog(this, videoBean!!, tips)
                .setOnDialogDismiss(object : VipCountDialog.OnDialogDismiss {
                    override fun onDialogDismiss() {
                    }
                }).show()
        }
    }

}
