package presenter

import app.sdk.AuthManager
import app.view.HomeView
import com.ralvemex.miniplaylet.mvp.model.UserBean

/** The home tab's backend calls; each answer goes to the attached HomeView. */
class HomePresenter : BasePresenter<HomeView>() {

    /** Logs in as a guest, keeps the session token and the user, then loads the home data as with a token. */
    fun loadGuestUser() {
        call(api.guestLogin(HashMap())) { user ->
            AuthManager.getInstance().token = user.token
            AuthManager.getInstance().saveUser(user)
            view?.showUser(user)
            loadHotStyleTypes()
            loadBanners()
        }
    }

    fun loadUserInfo() {
        call(api.getUserInfo(HashMap())) { view?.showUser(it) }
    }

    fun loadSignInfo(user: UserBean) {
        call(api.getSignInfo(HashMap())) { view?.showUserInfo(user, it) }
    }

    fun loadHotStyleTypes() {
        call(api.getHotStyleTypes(HashMap())) { view?.showHotStyleTypes(it) }
    }

    fun loadBanners() {
        call(api.getBanners(HashMap())) { view?.showBanners(it) }
    }

    /** The watched videos; they fill the home tab's watch-record row. */
    fun loadWatchRecords() {
        call(api.getWatchRecords(HashMap())) { view?.showBannersLoaded(it) }
    }
}
