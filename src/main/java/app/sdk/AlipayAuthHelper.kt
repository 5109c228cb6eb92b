/*
 * Runs an Alipay authorization flow. authorize stores the callback and asks the backend for an
 * auth URL; AuthTaskObserver then runs AuthTask.authV2 with that URL on a new thread. The result
 * map is posted to the handler as a message. Status 9000 with code 200 is uploaded as JSON, and
 * AuthResultObserver then marks the user authorized and notifies the callback. The callback is one
 * shared field, so a second authorize call replaces the listener of any flow still in progress.
 */
package app.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import app.json.JsonUtils
import app.net.BaseObserver
import com.alipay.sdk.app.AuthTask
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.mvp.model.AuthResult
import com.ralvemex.miniplaylet.mvp.model.BaseResponse
import com.ralvemex.miniplaylet.utils.ToastUtils
import com.google.gson.JsonObject
import config.AppConfig
import java.lang.ref.WeakReference

object AlipayAuthHelper {

    // Message.what used to hand the Alipay auth result to the main thread
    private const val SDK_AUTH_FLAG = 2

    /**
     * Set by authorize and read by the handler and both observers; null means failures and success
     * go unreported.
     */
    private var callback: AuthCallback? = null

    /**
     * Handler() binds to the Looper of the thread that first initializes this object. That thread
     * must have a Looper, normally the main thread, or construction throws.
     */
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_AUTH_FLAG -> {
                    val authResult = AuthResult(msg.obj as Map<String, String>, true)
                    val resultStatus = authResult.resultStatus
                    // Both values must match: resultStatus 9000 and resultCode 200. Any other
                    // pair, for example 9000 with 202, reports only the status to onAuthFailure.
                    if (TextUtils.equals(resultStatus, "9000")
                        && TextUtils.equals(authResult.resultCode, "200")
                    ) {
                        System.out.println("mcg -->>>>>  authinfo=" + JsonUtils.toJson(authResult))
                        // 授权成功上报结果
                        uploadResult(JsonUtils.toJson(authResult))
                    } else {
                        callback?.onAuthFailure(resultStatus)
                    }
                }

                else -> {}
            }
        }
    }

    // 上报授权结果
    private fun uploadResult(result: String) {
        // The backend receives the user id plus the whole AuthResult serialized as JSON.
        val params = HashMap<String, Any>()
        params["user_id"] = AuthManager.getInstance().getUserId()
        params["result"] = result
        val application = MintsApplication.context as MintsApplication
        RetrofitHelper.getInstance(application).call(
            application.getApiService().uploadAuthResult(params),
            AuthResultObserver()
        )
    }

    /**
     * 授权
     */
    fun authorize(activity: Activity, callback: AuthCallback?) {
        AppConfig.isAuthorizing = true
        this.callback = callback
        // The weak reference lets the activity be collected while the URL request and auth thread
        // run; if it is gone, AuthTask receives null.
        val reference = WeakReference(activity)
        System.out.println("mcg -->>>>>  开始授权")
        val params = HashMap<String, Any>()
        params["user_id"] = AuthManager.getInstance().getUserId()
        val application = MintsApplication.context as MintsApplication
        RetrofitHelper.getInstance(application).call(
            application.getApiService().getAuthUrl(params),
            AuthTaskObserver(reference)
        )
    }

    class AuthTaskObserver(private val reference: WeakReference<Activity>) :
        BaseObserver<BaseResponse<JsonObject>>() {
        override fun onNext(t: BaseResponse<JsonObject>) {
            // Only status 200 proceeds. The data must contain a url member; otherwise get returns
            // null and asString throws.
            if (t.status == 200) {
                val json = t.data
                val url = json.get("url").asString
                // authV2 blocks until the user finishes, so it runs off the calling thread; the
                // message carries the result map back through the handler.
                Thread {
                    val result = AuthTask(reference.get()).authV2(url, true)
                    val msg = Message().apply {
                        what = SDK_AUTH_FLAG
                        obj = result
                    }
                    handler.sendMessage(msg)
                }.start()
            } else {
                ToastUtils.show(MintsApplication.context, t.message)
            }
        }

        /**
         * Network errors are reported with a fixed message, not the error's own text.
         */
        override fun onError(e: com.ralvemex.library.net.neterror.Throwable) {
            callback?.onAuthFailure("授权失败！")
        }
    }

    class AuthResultObserver : BaseObserver<BaseResponse<Any>>() {
        override fun onError(e: com.ralvemex.library.net.neterror.Throwable) {
            callback?.onAuthFailure("授权失败！")
        }

        override fun onNext(t: BaseResponse<Any>) {
            if (t.status == 200) {// 上报结果成功
                // The authorized flag is set before onAuthSuccess, so the listener already sees
                // the new state.
                AuthManager.getInstance().setAuthorized(true)
                callback?.onAuthSuccess()
            } else {
                callback?.onAuthFailure(t.message)
            }
        }
    }

    interface AuthCallback {
        fun onAuthSuccess()
        fun onAuthFailure(errorMsg: String)
    }
}
