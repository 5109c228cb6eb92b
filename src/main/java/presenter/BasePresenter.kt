package presenter

import app.net.ApiService
import app.net.BaseObserver
import app.sdk.RetrofitHelper
import app.view.BaseView
import com.ralvemex.miniplaylet.MintsApplication
import com.ralvemex.miniplaylet.mvp.model.BaseResponse
import com.ralvemex.miniplaylet.utils.ToastUtils
import io.reactivex.Observable

/**
 * Holds the attached view. Answers reach the view on the main thread, only while one is
 * attached; a refusal or a network failure is shown as a toast.
 */
open class BasePresenter<V : BaseView> {

    var view: V? = null

    fun attachView(v: V) {
        view = v
    }

    fun detachView() {
        view = null
    }

    protected val api: ApiService
        get() = (MintsApplication.context as MintsApplication).getApiService()

    protected fun <T> call(observable: Observable<BaseResponse<T>>, onOk: (T) -> Unit) {
        RetrofitHelper.getInstance(MintsApplication.context).call(observable, object : BaseObserver<BaseResponse<T>>() {
            override fun onNext(t: BaseResponse<T>) {
                if (view == null) return
                if (t.status == 200) onOk(t.data) else ToastUtils.show(MintsApplication.context, t.message)
            }

            override fun onError(e: com.ralvemex.library.net.neterror.Throwable) {
                if (view != null) ToastUtils.show(MintsApplication.context, e.message)
            }
        })
    }
}
