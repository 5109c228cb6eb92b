package presenter

import app.view.VideoView

class VideoPresenter : BasePresenter<VideoView>() {

    /** The unlocked episodes of a video, with the video itself. */
    fun loadVideo(vedioId: String) {
        call(api.getEpisodes(hashMapOf<String, Any>("vedioId" to vedioId))) { view?.showIndexList(it) }
    }

    /** options: vedioId and the rewarded ad's ecpmId. Answers the newly unlocked episodes. */
    fun unlock(options: HashMap<String, Any>) {
        call(api.unlockEpisodes(options)) { view?.showIndexRefresh(it) }
    }
}
