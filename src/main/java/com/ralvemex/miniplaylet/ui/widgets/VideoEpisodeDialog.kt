/*
 * Bottom-anchored, full-width episode grid for one video, five per row, built in init. The list
 * holds the episode numbers 1 to vedioTotal. convert colors the number equal to currentIndex and
 * shows the lock on numbers above unlockIndex. A click on an episode passes its zero-based adapter
 * position to the episode listener, and the close view goes to the DialogListener.
 */
package com.ralvemex.miniplaylet.ui.widgets

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import listener.EpisodeCallbacks

/**
 * The episode picker: episodes 1..vedioTotal, those past unlockIndex marked locked, the current one
 * highlighted. A pick reports the zero-based index; the close view goes to the DialogListener.
 */
class VideoEpisodeDialog(activity: Activity, private val video: VedioBean?, listener: DialogListener) :
    Dialog(activity) {

    private var currentIndex = 0
    private var episodeClickListener: EpisodeCallbacks.OnEpisodeClickListener? = null

    private val adapter = object : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_video_episode) {
        override fun convert(holder: BaseViewHolder, item: Int) {
            holder.setText(R.id.tv_episode, item.toString())
            holder.setTextColorRes(
                R.id.tv_episode,
                if (item == currentIndex) R.color.video_episode_current else R.color.video_episode_normal
            )
            // setGone hides the lock when the number is at or below unlockIndex. With an
            // unlockIndex of 3, episodes 1 to 3 are open and episode 4 onward shows the lock.
            holder.setGone(R.id.tv_episode_lock, item <= (video?.unlockIndex ?: 0))
        }
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_video_episode)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.BOTTOM)
        findViewById<TextView>(R.id.tv_episode_title).text =
            context.getString(R.string.video_episode_title, video?.vedioTotal ?: 0)
        findViewById<View>(R.id.tv_episode_close).setOnClickListener { listener.onClick(this, it) }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_episodes)
        recyclerView.layoutManager = GridLayoutManager(context, 5)
        recyclerView.adapter = adapter
        // position is zero-based, so tapping episode 1 reports 0.
        adapter.setOnItemClickListener { _, _, position -> episodeClickListener?.onEpisodeClick(position) }
        // A null video or a total of 0 gives an empty grid.
        adapter.setList((1..(video?.vedioTotal ?: 0)).toList())
    }

    /** index: the episode number (1-based) being watched. */
    fun setCurrentIndex(index: Int) {
        // currentIndex is compared with the 1-based item numbers, so setCurrentIndex(1) highlights
        // the first episode; the whole grid is rebound.
        currentIndex = index
        adapter.notifyDataSetChanged()
    }

    fun setOnEpisodeClickListener(l: EpisodeCallbacks.OnEpisodeClickListener) {
        episodeClickListener = l
    }
}
