package app.sdk

import android.content.Context
import app.net.ApiService
import app.net.BaseObserver
import config.UrlConfig
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/** The backend at UrlConfig.baseUrl; every request carries the session token in the "token" header. */
class RetrofitHelper private constructor(private val baseUrl: String) {

    val api: ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("token", AuthManager.getInstance().token ?: "").build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService::class.java)

    /** Requests on an IO thread, answers on the main thread. */
    fun <T> call(observable: Observable<T>, observer: BaseObserver<T>) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    companion object {
        private var instance: RetrofitHelper? = null

        /** A new backend address (UrlConfig.baseUrl) gets a new client. */
        @Synchronized
        fun getInstance(context: Context): RetrofitHelper {
            val current = instance
            if (current != null && current.baseUrl == UrlConfig.baseUrl) return current
            return RetrofitHelper(UrlConfig.baseUrl).also { instance = it }
        }
    }
}
