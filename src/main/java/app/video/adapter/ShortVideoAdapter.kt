/*
 * Binds a paged list of short-drama entries into three layouts by item type: playable episodes,
 * locked-episode panels and draw ads. Every row reads the one VedioBean given to setVideo for its
 * title, cover, collect state and unlock progress, so setVideo should run before rows bind. Clicks
 * on collect, VIP and unlock views go to the listener from setOnChildClickListener, together with
 * the holder's adapter position. Video rows also get the video-end listener when they bind.
 * Detaching the row of the episode being watched stops and releases its player, and recycling a
 * video row clears its cover load.
 */
package app.video.adapter

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.sdk.AuthManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ad.draw.DrawExpressManager
import com.ralvemex.miniplaylet.ad.express.AdLoadListener
import com.ralvemex.miniplaylet.ad.express.ExpressManager
import com.ralvemex.miniplaylet.mvp.model.IndexList
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.mvp.model.VideoMultiItemEntity
import com.ralvemex.miniplaylet.utils.AdViewUtils
import com.ralvemex.miniplaylet.video.tx.TXVideoBaseView

class ShortVideoAdapter : BaseMultiItemQuickAdapter<VideoMultiItemEntity, BaseViewHolder>(null) {

    /**
     * Gets collect, VIP and unlock clicks with the row's adapter position. It is null until
     * setOnChildClickListener is called, and clicks are dropped until then.
     */
    private var childClickListener: ChildClickListener? = null
    /**
     * Passed to each video row's TXVideoBaseView at bind time, so rows bound before it is set keep
     * the earlier value.
     */
    private var videoEndListener: TXVideoBaseView.VideoEndListener? = null
    /**
     * Shared drama data for all rows. While it is null, every ?. access skips its step, so titles,
     * cover and unlock text stay unset.
     */
    private var mVedioBean: VedioBean? = null

    /**
     * Type ids 1, 2 and 3 map to layouts. convert dispatches on the same ids, and any other id
     * falls to the draw-ad binder.
     */
    init {
        addItemType(1, R.layout.player_item_short_video_play)
        addItemType(2, R.layout.item_block_view)
        addItemType(3, R.layout.item_draw_ad)
    }

    override fun convert(helper: BaseViewHolder, item: VideoMultiItemEntity) {
        when (helper.itemViewType) {
            1 ->
                bindVideoItem(helper, item.video)
            2 ->
                bindBlockView(helper)
            else ->
                bindDrawAd(helper)
        }
    }

    /**
     * Requests a draw ad on every bind. On success the view is detached from any earlier parent
     * before it goes into fl_layout, since a view cannot have two parents. Another ad is then
     * preloaded. On failure the container is left as it was.
     */
    private fun bindDrawAd(baseHolder: BaseViewHolder) {
        DrawExpressManager.getInstance()
            .loadAd(object : AdLoadListener {
                override fun loadSuccess(adView: FrameLayout?) {
                    if (adView != null) {
                        AdViewUtils.removeFromParent(adView)
                        val fl_layout = baseHolder.getView<FrameLayout>(R.id.fl_layout)
                        fl_layout.removeAllViews()
                        fl_layout.addView(adView)
                    }
                    DrawExpressManager.getInstance().preloadAd()
                }

                override fun loadFail() {}

                override fun renderSuccess(view: FrameLayout?): Boolean {
                    return false
                }
            })
    }

    /**
     * Fills the locked-episode panel: the cover background, the VIP entry, the unlock text and its
     * click forwarding, then an express ad in fl_layout.
     */
    private fun bindBlockView(baseHolder: BaseViewHolder) {
        Glide.with(context).load(mVedioBean?.coverImage).into(
            baseHolder.getView<ImageView>(R.id.iv_bg)
        )
        val vip = baseHolder.getView<View>(R.id.vip)
        // VIP users see the VIP button, wired to the child listener, and others have it hidden.
        // The recommended all-episodes branch below can show it again.
        if (AuthManager.getInstance().isVip()) {
            vip.visibility = View.VISIBLE
            vip.setOnClickListener {
                childClickListener?.onChildClick(it, baseHolder.adapterPosition)
            }
        } else {
            vip.visibility = View.GONE
        }
        val unLock = baseHolder.getView<View>(R.id.unlock)
        // Shown by default; only the recommended "all episodes" branch hides it.
        baseHolder.getView<TextView>(R.id.tv_info).visibility = View.VISIBLE

        mVedioBean?.let {
            if (it.isRecommendVedio) {
                val currentItemPosition = baseHolder.adapterPosition
                // Rows before unlockIndex unlock one episode at a time. Position 2 with
                // unlockIndex 5 shows episode 3, which is position + 1. Rows at or past
                // unlockIndex offer the whole series through the VIP button instead.
                if (currentItemPosition < it.unlockIndex) {
//                解锁中
                    vip.visibility = View.GONE
                    unLock.visibility = View.VISIBLE
                    baseHolder.getView<TextView>(R.id.tv_title).text =
                        String.format("解锁%s·第%d集", it.title, currentItemPosition + 1)
                    baseHolder.getView<TextView>(R.id.tv_info).text =
                        String.format("看激励视频解锁1集剧情\n请按照顺序解锁")
                } else {
                    unLock.visibility = View.GONE
                    vip.visibility = View.VISIBLE
                    baseHolder.getView<TextView>(R.id.tv_info).visibility = View.GONE
                    vip.setBackgroundResource(R.mipmap.bg_detail_bottom_vip)
                    baseHolder.getView<TextView>(R.id.tv_title).text =
                        String.format("解锁%s·全集", it.title)
                }

            } else {
                // Non-recommended titles unlock a range. With unlockIndex 5 and adGiveVedioNum 3,
                // the title reads episodes 6-8 and the info line says 3 episodes.
                unLock.visibility = View.VISIBLE
                baseHolder.getView<TextView>(R.id.tv_title).text =
                    String.format(
                        "解锁%s·第%d-%d集",
                        it.title,
                        it.unlockIndex + 1,
                        it.unlockIndex + it.adGiveVedioNum
                    )
                baseHolder.getView<TextView>(R.id.tv_info).text =
                    String.format("看激励视频解锁%d集剧情\n请按照顺序解锁", it.adGiveVedioNum)
            }

            // The label and click forwarding are set for both branches. The listener reads
            // adapterPosition at click time, not at bind time.
            baseHolder.getView<TextView>(R.id.unlock).text = String.format("查看激励视频")
            baseHolder.getView<View>(R.id.unlock).setOnClickListener {
                childClickListener?.onChildClick(it, baseHolder.adapterPosition)
            }
        }
        // Unlike the draw ad, the express ad is placed both on load success and on render success.
        // Each time it replaces fl_layout's content and preloads the next ad, and renderSuccess
        // returns false in every case.
        ExpressManager.getInstance().loadAd(object : AdLoadListener {
            override fun loadSuccess(adView: FrameLayout?) {
                if (adView != null) {
                    AdViewUtils.removeFromParent(adView)
                    val fl_layout = baseHolder.getView<FrameLayout>(R.id.fl_layout)
                    fl_layout.removeAllViews()
                    fl_layout.addView(adView)
                }
                ExpressManager.getInstance().preloadAd()
            }

            override fun renderSuccess(view: FrameLayout?): Boolean {
                if (view != null) {
                    AdViewUtils.removeFromParent(view)
                    val fl_layout = baseHolder.getView<FrameLayout>(R.id.fl_layout)
                    fl_layout.removeAllViews()
                    fl_layout.addView(view)
                }
                ExpressManager.getInstance().preloadAd()
                return false
            }

            override fun loadFail() {
            }
        })
    }

    /**
     * Binds a playable episode: the title and episode label, the cover frame inside the player
     * view, the collect widget and the video-end listener.
     */
    private fun bindVideoItem(
        baseHolder: BaseViewHolder,
        video: IndexList.VedioEpisodeBean?
    ) {
        baseHolder.setText(R.id.title_tv, mVedioBean?.title)
        // With a null episode, string concatenation puts the text null between the two characters.
        baseHolder.setText(R.id.episodes_tv, "第" + video?.vedioIndex + "集")

        // The cover skips the memory cache but caches all disk variants. onViewRecycled clears
        // this request.
        Glide.with(context)
            .load(mVedioBean?.coverImage)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .centerCrop()
            .into(baseHolder.getView<TXVideoBaseView>(R.id.baseItemView).findViewById<ImageView>(R.id.iv_cover))
        mVedioBean?.let {
            // Recommended titles hide collecting. Other titles show the hot count and a still
            // collect icon that matches the current collect flag.
            if (it.isRecommendVedio) {
                baseHolder.getView<LinearLayout>(R.id.ll_collect).visibility = View.GONE
            } else {
                baseHolder.getView<LinearLayout>(R.id.ll_collect).visibility = View.VISIBLE
                baseHolder.setText(R.id.zan_num_tv, "" + it.hot)
                // A collect value of 0 loads the collect animation without playing it, and any
                // other value loads the cancel animation.
                if (mVedioBean?.collect == 0) {
                    restoreCollectAnimation(baseHolder.getView(R.id.zan_iv))
                } else {
                    restoreCancelCollectAnimation(baseHolder.getView(R.id.zan_iv))
                }
                // The listener is notified first, and then the animation is chosen from collect as
                // read after it returns. If the listener changes collect before returning, that
                // change decides which animation plays.
                baseHolder.getView<LinearLayout>(R.id.ll_collect).setOnClickListener { view ->
                    childClickListener?.onChildClick(view, baseHolder.adapterPosition)
                    if (it.collect == 0) {
                        playCollectAnimation(baseHolder.getView(R.id.zan_iv))
                    } else {
                        playCancelCollectAnimation(baseHolder.getView(R.id.zan_iv))
                    }
                }
            }

        }
        baseHolder.getView<TXVideoBaseView>(R.id.baseItemView).setOnVideoEndListener(videoEndListener)

    }

    /**
     * The play variants build a new LottieDrawable and attach it to the view at once, then load
     * the composition from assets asynchronously. When loading finishes they set the images folder
     * and the composition, and play the animation once without looping.
     */
    private fun playCancelCollectAnimation(zanIv: LottieAnimationView) {
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener {
                lottieDrawable.apply {
                    setImagesAssetsFolder("images/")
                    setComposition(it) // 加载json动画资源
                    loop(false)
                    playAnimation()
                }
            }
        zanIv.setImageDrawable(lottieDrawable)
    }

    private fun playCollectAnimation(zanIv: LottieAnimationView) {
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener {
                lottieDrawable.apply {
                    setImagesAssetsFolder("images/")
                    setComposition(it)
                    loop(false)
                    playAnimation()
                }
            }
        zanIv.setImageDrawable(lottieDrawable)
    }

    /**
     * The restore variants load the same way but never call playAnimation, so the view stays at
     * the composition's starting progress.
     */
    private fun restoreCancelCollectAnimation(zanIv: LottieAnimationView) {
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_cancel_collect.json")
            .addListener {
                lottieDrawable.apply {
                    setImagesAssetsFolder("images/")
                    setComposition(it) // 加载json动画资源
                }
            }
        zanIv.setImageDrawable(lottieDrawable)
    }

    private fun restoreCollectAnimation(zanIv: LottieAnimationView) {
        val lottieDrawable = LottieDrawable()
        LottieCompositionFactory.fromAsset(context, "home_collect.json")
            .addListener {
                lottieDrawable.apply {
                    setImagesAssetsFolder("images/")
                    setComposition(it)
                }
            }
        zanIv.setImageDrawable(lottieDrawable)
    }

    /**
     * Only video rows are checked. The player is stopped and released only when the row's episode
     * index equals seeIndex, and the players of other detached rows keep running.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder.itemViewType == 1) {
            mVedioBean?.let {
                // The detached item holds the episode being watched
                if (it.seeIndex == data[holder.layoutPosition].video!!.vedioIndex) {
                    holder.getView<TXVideoBaseView>(R.id.baseItemView).stopPlay()
                    holder.getView<TXVideoBaseView>(R.id.baseItemView).release()
                }
            }
        }
    }

    /**
     * Clears the Glide request on the cover so a reused holder does not get a late image from its
     * previous item.
     */
    override fun onViewRecycled(holder: BaseViewHolder) {
        super.onViewRecycled(holder)
        if (holder.itemViewType == 1) {
            Glide.with(context).clear(holder.getView<View>(R.id.iv_cover))
        }
    }

    /**
     * One callback serves collect, VIP and unlock clicks, and the receiver tells them apart by the
     * clicked view.
     */
    interface ChildClickListener {
        fun onChildClick(v: View, position: Int)
    }

    fun setOnChildClickListener(childClickListener: ChildClickListener) {
        this.childClickListener = childClickListener
    }

    fun setOnVideoEndListener(videoEndListener: TXVideoBaseView.VideoEndListener) {
        this.videoEndListener = videoEndListener
    }

    /**
     * Replaces the shared bean. Rows already bound keep their old text until they bind again, so
     * refresh the adapter after calling this while data is on screen.
     */
    fun setVideo(vedioBean: VedioBean) {
        mVedioBean = vedioBean
    }
}
