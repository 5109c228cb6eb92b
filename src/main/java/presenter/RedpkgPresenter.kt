package presenter

import app.sdk.AuthManager
import app.view.HongbaoView

/** The red-packet group: pages of messages (0 newest), opening a packet, visitor messages and ad rewards. */
class RedpkgPresenter : BasePresenter<HongbaoView>() {

    /** The last page shown; refresh starts again from 0, loadMore asks for the next older one. */
    private var page = 0

    fun refresh() {
        page = 0
        call(api.getHongbaoList(hashMapOf("page" to 0))) { view?.showHongbaoOpened(it) }
    }

    fun loadMore() {
        val next = page + 1
        call(api.getHongbaoList(hashMapOf("page" to next))) {
            page = next
            view?.showHongbaoDetail(it)
        }
    }

    fun openHongbao() {
        call(api.openHongbao(HashMap())) {
            view?.showWithdraw(
                it.get("isForcash")?.asBoolean ?: false,
                it.get("amount")?.asDouble ?: 0.0,
                it.get("unitId")?.asString ?: ""
            )
        }
    }

    fun sendVisitorMessage() {
        call(api.sendMessage(HashMap())) {}
    }

    /**
     * The backend credits an ecpmId once; the answer holds what it credited. The user is reloaded before the
     * dialog, so its unlock figure (AuthManager.rewardCount) is the current one.
     */
    fun sendReward(type: String, ecpmId: String) {
        call(api.submitReward(hashMapOf("type" to type, "ecpmId" to ecpmId))) { credited ->
            call(api.getUserInfo(HashMap())) {
                AuthManager.getInstance().saveUser(it)
                view?.updateHongbaoProgress(credited.get("coin")?.asInt ?: 0, 0)
            }
        }
    }
}
