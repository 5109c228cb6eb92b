package app.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/** An answer observer; a failure arrives as the app's network error. */
abstract class BaseObserver<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {}

    override fun onComplete() {}

    override fun onError(e: Throwable) {
        onError(com.ralvemex.library.net.neterror.Throwable(e))
    }

    open fun onError(e: com.ralvemex.library.net.neterror.Throwable) {}
}
