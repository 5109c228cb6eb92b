package com.ralvemex.miniplaylet.video.tx

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.video.adapter.ShortVideoAdapter
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.mvp.model.VideoMultiItemEntity

/**
 * The vertical short-video pager of TxVideoActivity: a RecyclerView paged by a PagerSnapHelper over a
 * ShortVideoAdapter. Selecting a page (scrolling, scrollToPosition, new data) stops the previous
 * episode, plays the selected episode item's URL and reports the position to the page listener.
 */
class SuperShortVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val adapter = ShortVideoAdapter()
    private val recyclerView = RecyclerView(context)
    private var video: VedioBean? = null
    private var pageChangeListener: ((Int) -> Unit)? = null
    private var playingView: TXVideoBaseView? = null
    // The selected page had no view yet: it starts playing once a layout pass has made one.
    private var pendingPlay = false

    var currentPosition = 0
        private set

    val data: List<VideoMultiItemEntity>
        get() = adapter.data

    /** The episode number on the selected page, or the bean's seeIndex on a page without an episode. */
    val realSeeIndex: Int
        get() = data.getOrNull(currentPosition)?.takeIf { it.itemType == 1 }?.video?.vedioIndex
            ?: video?.seeIndex ?: 0

    init {
        recyclerView.layoutManager = object : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                if (pendingPlay) post { playCurrent() }
            }
        }
        recyclerView.adapter = adapter
        PagerSnapHelper().attachToRecyclerView(recyclerView)
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val position = (rv.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                if (position != RecyclerView.NO_POSITION && position != currentPosition) selectPage(position)
            }
        })
        // An episode that ends moves on to the next page.
        adapter.setOnVideoEndListener(object : TXVideoBaseView.VideoEndListener {
            override fun onVideoEnd() {
                if (currentPosition + 1 < data.size) recyclerView.smoothScrollToPosition(currentPosition + 1)
            }
        })
        // The player item's episode_content_ll reaches the child click listener through BRVAH's child clicks.
        adapter.addChildClickViewIds(R.id.episode_content_ll)
    }

    fun setVideoData(video: VedioBean?, items: List<VideoMultiItemEntity>, index: Int) {
        this.video = video
        video?.let { adapter.setVideo(it) }
        stop()
        adapter.setList(items)
        scrollToPosition(index)
    }

    fun refreshData(items: List<VideoMultiItemEntity>) {
        stop()
        adapter.setList(items)
        scrollToPosition(currentPosition)
    }

    fun setOnCustomChildClickListener(l: ShortVideoAdapter.ChildClickListener) {
        adapter.setOnChildClickListener(l)
        adapter.setOnItemChildClickListener { _, view, position -> l.onChildClick(view, position) }
    }

    fun setOnPageChangeListener(l: (Int) -> Unit) {
        pageChangeListener = l
    }

    fun isAdItem(position: Int): Boolean = data.getOrNull(position)?.itemType == 3

    fun isLockedItem(position: Int): Boolean = data.getOrNull(position)?.itemType == 2

    /** Like ViewPager2.setCurrentItem, the position is kept within the items; no items, no page. */
    fun scrollToPosition(position: Int) {
        if (data.isEmpty()) return
        val target = position.coerceIn(0, data.size - 1)
        recyclerView.scrollToPosition(target)
        selectPage(target)
    }

    fun pause() {
        playingView?.pause()
    }

    fun resume() {
        playingView?.resume()
    }

    fun stop() {
        playingView?.stopPlay()
        playingView = null
    }

    fun release() {
        playingView?.release()
        playingView = null
    }

    private fun selectPage(position: Int) {
        stop()
        currentPosition = position
        playCurrent()
        pageChangeListener?.invoke(position)
    }

    private fun playCurrent() {
        val holder = recyclerView.findViewHolderForAdapterPosition(currentPosition)
        pendingPlay = holder == null
        val item = data.getOrNull(currentPosition)
        if (holder == null || item == null || item.itemType != 1) return
        val player = holder.itemView.findViewById<TXVideoBaseView>(R.id.baseItemView)
        if (player !== playingView) stop()
        playingView = player
        player.setVideoUrl(item.model.url)
        player.startPlay()
    }
}
