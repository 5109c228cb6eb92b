package presenter

import app.view.MusicView
import com.google.gson.JsonObject
import java.util.HashMap

/** The music (quiz) tab: its info and the rewards of its answers. */
class MusicPresenter : BasePresenter<MusicView>() {

    fun loadMusicInfo() {
        call(api.getMusicInfo(HashMap())) { view?.showMusic(it) }
    }

    /** A reward earned through an ad; the backend credits an ecpmId once. */
    fun submitAdReward(type: String, ecpmId: String) {
        val params = HashMap<String, Any>()
        params["type"] = type
        params["ecpmId"] = ecpmId
        submit(params)
    }

    fun submitReward(type: String) {
        val params = HashMap<String, Any>()
        params["type"] = type
        submit(params)
    }

    /** The answer holds what was credited: "coin" (red packets) and "diamonds" (gold). */
    private fun submit(params: HashMap<String, Any>) {
        call(api.submitReward(params)) { data: JsonObject ->
            view?.updateMusicProgress(data.get("coin").asInt, data.get("diamonds").asInt)
        }
    }
}
