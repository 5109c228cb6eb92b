/*
 * Home page fragment showing a three-column grid of videos for one type string. newInstance stores
 * the type in the arguments. initPresenter attaches the nested presenter, and initView builds the
 * adapter over the shared videos list and triggers the first load; refreshData can reload later.
 * The presenter's reply replaces the list contents in place and notifies the adapter, and a tap
 * launches the video at that position.
 */
package com.ralvemex.miniplaylet.ui.fragment

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.VideoAdapter
import app.sdk.VideoLauncher
import app.view.BaseView
import base.BaseFragment
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.mvp.model.BannerList
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import presenter.BasePresenter

/** A home page listing the videos of one hot-style type. */
class MovieFragment : BaseFragment(), BaseView {

    private val presenter = MoviePresenter()
    private val videos = mutableListOf<VedioBean>()
    /**
     * Null until initView builds it, which is why showVideos uses a safe call.
     */
    private var videoAdapter: VideoAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_movie

    override fun initPresenter() {
        presenter.attachView(this)
    }

    override fun initView() {
        videoAdapter = VideoAdapter(videos).also {
            it.setOnItemClickListener(object : VideoAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    VideoLauncher.startVideo(requireActivity(), videos[position])
                }
            })
        }
        val list = requireView().findViewById<RecyclerView>(R.id.rv_movie)
        list.layoutManager = GridLayoutManager(requireContext(), 3)
        list.adapter = videoAdapter
        refreshData()
    }

    /** Loads this page's type again. */
    fun refreshData() {
        // requireArguments throws if the fragment has no arguments; a missing type is loaded as an
        // empty string.
        presenter.loadVideos(requireArguments().getString(ARG_TYPE) ?: "")
    }

    private fun showVideos(data: BannerList) {
        videos.clear()
        videos.addAll(data.list)
        videoAdapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    private class MoviePresenter : BasePresenter<MovieFragment>() {
        fun loadVideos(type: String) {
            call(api.getVideoList(hashMapOf<String, Any>("type" to type))) { view?.showVideos(it) }
        }
    }

    companion object {
        private const val ARG_TYPE = "type"

        /**
         * Use this factory, because refreshData reads the type from the arguments it sets.
         */
        fun newInstance(type: String): MovieFragment = MovieFragment().apply {
            arguments = Bundle().apply { putString(ARG_TYPE, type) }
        }
    }
}
