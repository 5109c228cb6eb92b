/*
 * Shows a drama's title and episode count next to a video's title, then hands that video to
 * VideoLauncher to play. The drama arrives through the static setDrama, and the video arrives as
 * JSON under the "VEDIO_BEAN" extra. If either is missing, its titles stay empty, the count falls
 * back to 0, and a null bean plays nothing.
 */
package com.ralvemex.miniplaylet.video.csj

import android.os.Bundle
import android.widget.TextView
import app.sdk.VideoLauncher
import com.bytedance.sdk.dp.DPDrama
import com.google.gson.Gson
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity

/** Plays a drama of the content SDK: the drama handed over by setDrama, and the video of "VEDIO_BEAN", recorded as watched. */
class DramaApiDetailActivity : BaseActivity() {

    companion object {
        /**
         * Kept in the companion object, so it outlives each activity instance and stays set until
         * setDrama is called again.
         */
        private var drama: DPDrama? = null

        fun setDrama(drama: DPDrama) {
            this.drama = drama
        }
    }

    private var videoBean: VedioBean? = null

    override fun getLayoutId(): Int = R.layout.activity_drama_api_detail

    override fun parseArguments(intent: Bundle?) {
        videoBean = Gson().fromJson(intent?.getString("VEDIO_BEAN"), VedioBean::class.java)
        super.parseArguments(intent)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_drama_title).text = drama?.title
        findViewById<TextView>(R.id.tv_drama_total).text = getString(R.string.video_episode_title, drama?.total ?: 0)
        findViewById<TextView>(R.id.tv_vedio_title).text = videoBean?.title
        videoBean?.let { VideoLauncher.play(it) }
    }
}
