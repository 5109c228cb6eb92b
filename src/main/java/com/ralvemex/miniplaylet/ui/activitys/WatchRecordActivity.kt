/*
 * Three-column grid of the user's watched videos. initViews wires the adapter and attaches the
 * nested presenter, and initData asks the presenter for the watch records. The reply replaces the
 * contents of the videos list, which both the adapter and the click handler read. onDestroy
 * detaches the presenter.
 */
package com.ralvemex.miniplaylet.ui.activitys

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.VideoAdapter
import app.sdk.VideoLauncher
import app.view.BaseView
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.BannerList
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity
import presenter.BasePresenter

/** The videos the user has watched; a tap plays one. */
class WatchRecordActivity : BaseActivity(), BaseView {

    private val presenter = RecordPresenter()
    private val videos = mutableListOf<VedioBean>()
    /**
     * The adapter holds this same list, so showRecords changes it in place rather than replacing
     * it.
     */
    private val videoAdapter = VideoAdapter(videos)

    override fun getLayoutId(): Int = R.layout.activity_watch_record

    override fun initViews() {
        videoAdapter.setOnItemClickListener(object : VideoAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                VideoLauncher.startVideo(this@WatchRecordActivity, videos[position])
            }
        })
        val list = findViewById<RecyclerView>(R.id.rv_watch_record)
        list.layoutManager = GridLayoutManager(this, 3)
        list.adapter = videoAdapter
        // The presenter is attached in initViews, which BaseActivity runs before initData, so the
        // view is set before loadWatchRecords is called.
        presenter.attachView(this)
    }

    override fun initData() {
        presenter.loadWatchRecords()
    }

    private fun showRecords(data: BannerList) {
        videos.clear()
        videos.addAll(data.list)
        videoAdapter.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    private class RecordPresenter : BasePresenter<WatchRecordActivity>() {
        fun loadWatchRecords() {
            call(api.getWatchRecords(HashMap())) { view?.showRecords(it) }
        }
    }
}
