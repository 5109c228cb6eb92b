/*
 * Fetches the current user from the backend and, when the status is 200, saves it through
 * AuthManager. Any other status and any network error are dropped without notice, and the caller
 * gets no callback.
 */
package userinfo

import android.app.Activity
import app.net.BaseObserver
import app.sdk.AuthManager
import app.sdk.RetrofitHelper
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.mvp.model.BaseResponse
import com.ralvemex.miniplaylet.mvp.model.UserBean

/** Reloads the user (balances included) from the backend into AuthManager. */
class UserInfoHelper private constructor() {

    fun refresh(activity: Activity) {
        // The cast fails for any application class other than MintsApplication; the same object
        // serves both as the network helper's context and as the API source.
        val app = activity.application as MintsApplication
        RetrofitHelper.getInstance(app).call(
            app.getApiService().getUserInfo(HashMap()),
            object : BaseObserver<BaseResponse<UserBean>>() {
                override fun onNext(t: BaseResponse<UserBean>) {
                    if (t.status == 200) {
                        AuthManager.getInstance().saveUser(t.data)
                    }
                }

                // A failure leaves whatever user AuthManager already holds unchanged.
                override fun onError(e: com.ralvemex.library.net.neterror.Throwable) {
                }
            })
    }

    fun load(activity: Activity, x: Any?) {
        refresh(activity)
    }

    companion object {
        private val instance = UserInfoHelper()

        @JvmStatic
        fun getInstance(): UserInfoHelper = instance
    }
}
