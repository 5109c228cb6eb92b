/*
 * View contract for one RDVideoBean, an IndexList shown initially or on refresh, and progress and
 * end states.
 */
package app.view

import com.ralvemex.miniplaylet.mvp.model.IndexList
import com.ralvemex.miniplaylet.mvp.model.RDVideoBean

interface VideoView : BaseView {
    fun showVideo(item: RDVideoBean)
    fun showIndexList(indexList: IndexList)
    fun showIndexRefresh(indexList: IndexList)
    /**
     * Progress and percent arrive as separate Ints; the interface enforces no range.
     */
    fun updateVideoProgress(progress: Int, percent: Int)
    fun hideVideoLoading()
    fun showVideoEnd()
}
