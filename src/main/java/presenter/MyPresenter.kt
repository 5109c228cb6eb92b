package presenter

import app.sdk.AuthManager
import app.view.TaskView

/** The "my" tab: the user and the task list. */
class MyPresenter : BasePresenter<TaskView>() {

    fun loadUserInfo() {
        call(api.getUserInfo(HashMap())) {
            AuthManager.getInstance().saveUser(it)
            view?.showTaskUser(it)
        }
    }

    fun loadTaskInfo() {
        call(api.getTaskInfo(HashMap())) { view?.showTaskInfo(it) }
    }

    /** Guest login when there is no token yet (saveUser keeps the new token), then the task list. */
    fun requestLogin() {
        call(api.guestLogin(HashMap())) {
            AuthManager.getInstance().saveUser(it)
            view?.showTaskUser(it)
            loadTaskInfo()
        }
    }
}
