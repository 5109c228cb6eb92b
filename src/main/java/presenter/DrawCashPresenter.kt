package presenter

import app.view.DrawInfoView

/**
 * Loads the withdrawal pages: type 1 is the red packet page, type 2 the gold page.
 */
class DrawCashPresenter : BasePresenter<DrawInfoView>() {

    fun loadRedPkgData() {
        call(api.getDrawInfo(hashMapOf<String, Any>("type" to 1))) { view?.updateRedPacketInfo(it) }
    }

    fun loadCoinData() {
        call(api.getDrawInfo(hashMapOf<String, Any>("type" to 2))) { view?.updateDrawInfo(it) }
    }
}
