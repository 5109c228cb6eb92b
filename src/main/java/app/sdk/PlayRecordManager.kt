/*
 * Posts a video's id and its seeIndex to the watch-record endpoint, without waiting for the
 * answer.
 */
package app.sdk

import app.net.BaseObserver
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.mvp.model.BaseResponse
import com.ralvemex.miniplaylet.mvp.model.VedioBean

/** Records a watched video, and the episode seen, with the backend. */
class PlayRecordManager private constructor() {

    fun save(video: VedioBean) {
        val app = MintsApplication.context as MintsApplication
        RetrofitHelper.getInstance(app).call(
            app.getApiService().saveWatchRecord(hashMapOf("vedioId" to video.vedioId, "seeIndex" to video.seeIndex)),
            object : BaseObserver<BaseResponse<Any>>() {
                // The answer is ignored, and an error ends in BaseObserver's empty handler, so a
                // failed save is simply dropped.
                override fun onNext(t: BaseResponse<Any>) {}
            })
    }

    companion object {
        private val instance = PlayRecordManager()

        fun getInstance(): PlayRecordManager = instance
    }
}
