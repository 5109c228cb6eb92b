package com.ralvemex.miniplaylet.video.tx

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import com.ralvemex.miniplaylet.R

/**
 * An episode player: a VideoView under the cover image (@id/iv_cover, a child in the item layout).
 * The cover hides once the video is prepared and shows again when playback stops.
 */
class TXVideoBaseView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    interface VideoEndListener {
        fun onVideoEnd()
    }

    private val videoView = VideoView(context)
    private var videoEndListener: VideoEndListener? = null
    private var url: String? = null
    private var playing = false

    init {
        // The VideoView asks for focus when made; a focused episode would anchor the pager's later layouts.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        addView(videoView, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        videoView.setOnPreparedListener { findViewById<ImageView>(R.id.iv_cover)?.visibility = GONE }
        videoView.setOnCompletionListener {
            playing = false
            videoEndListener?.onVideoEnd()
        }
    }

    fun setOnVideoEndListener(l: VideoEndListener?) {
        videoEndListener = l
    }

    fun setVideoUrl(url: String?) {
        if (url != this.url) stopPlay()
        this.url = url
    }

    fun startPlay() {
        if (playing || url == null) return
        videoView.setVideoPath(url)
        videoView.start()
        playing = true
    }

    fun pause() {
        if (playing) videoView.pause()
    }

    fun resume() {
        if (playing) videoView.start()
    }

    fun stopPlay() {
        if (!playing) return
        videoView.stopPlayback()
        playing = false
        findViewById<ImageView>(R.id.iv_cover)?.visibility = VISIBLE
    }

    fun release() {
        stopPlay()
        url = null
    }
}
