/*
 * Keeps the session in the "auth" SharedPreferences file: the token, the last saved user as JSON,
 * and an authorised flag. The balance getters and isVip read that stored user, so they show what
 * saveUser last wrote, or 0 and false when nothing is saved.
 */
package app.sdk

import android.content.Context
import com.google.gson.Gson
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.mvp.model.UserBean

/** The session: token, the last user loaded, and the Alipay authorisation; kept in SharedPreferences. */
class AuthManager private constructor() {

    /**
     * Fetched through MintsApplication.context on every access, so none of this works before the
     * application's onCreate has set that context.
     */
    private val prefs
        get() = MintsApplication.context.getSharedPreferences("auth", Context.MODE_PRIVATE)

    var token: String?
        get() = prefs.getString("token", null)
        set(value) = prefs.edit().putString("token", value).apply()

    val user: UserBean?
        get() = prefs.getString("user", null)?.let { Gson().fromJson(it, UserBean::class.java) }

    /** Keeps the user; its token, when it carries one, becomes the session token. */
    fun saveUser(user: UserBean) {
        // Every save overwrites the authorised flag with the user's isAlipaySet, replacing any
        // earlier setAuthorized value.
        prefs.edit().putString("user", Gson().toJson(user))
            .putBoolean("authorized", user.userMsg.isAlipaySet).apply()
        // A user without a token keeps the current session token.
        user.token?.let { token = it }
    }

    val redPacketCount: Int
        get() = user?.userMsg?.coin ?: 0

    val goldCount: Int
        get() = user?.userMsg?.diamonds ?: 0

    val rewardCount: Int
        get() = user?.userMsg?.rewardCount ?: 0

    fun isAuthorized(): Boolean = prefs.getBoolean("authorized", false)

    fun setAuthorized(flag: Boolean) = prefs.edit().putBoolean("authorized", flag).apply()

    fun isVip(): Boolean = user?.userMsg?.isVip == true

    fun getUserId(): Any = user?.userMsg?.idcode ?: ""

    companion object {
        private val instance = AuthManager()

        fun getInstance(): AuthManager = instance
    }
}
