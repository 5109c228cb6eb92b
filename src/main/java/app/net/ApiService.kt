package app.net

import com.google.gson.JsonObject
import com.ralvemex.miniplaylet.mvp.model.BannerList
import com.ralvemex.miniplaylet.mvp.model.BaseResponse
import com.ralvemex.miniplaylet.mvp.model.DrawInfoBean
import com.ralvemex.miniplaylet.mvp.model.HongbaoBean
import com.ralvemex.miniplaylet.mvp.model.HotStyleTypesList
import com.ralvemex.miniplaylet.mvp.model.IndexList
import com.ralvemex.miniplaylet.mvp.model.MusicBean
import com.ralvemex.miniplaylet.mvp.model.SignInfoBean
import com.ralvemex.miniplaylet.mvp.model.TaskInfoBean
import com.ralvemex.miniplaylet.mvp.model.UserBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** The app's backend; every call carries the session token in the "token" header (RetrofitHelper). */
interface ApiService {
    @POST("user/guestLogin")
    fun guestLogin(@Body params: HashMap<String, Any>): Observable<BaseResponse<UserBean>>

    @POST("user/info")
    fun getUserInfo(@Body params: HashMap<String, Any>): Observable<BaseResponse<UserBean>>

    @POST("user/signInfo")
    fun getSignInfo(@Body params: HashMap<String, Any>): Observable<BaseResponse<SignInfoBean>>

    @POST("alipay/authUrl")
    fun getAuthUrl(@Body params: HashMap<String, Any>): Observable<BaseResponse<JsonObject>>

    @POST("alipay/uploadAuthResult")
    fun uploadAuthResult(@Body params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /** params: type, ecpmId (optional). data: {"coin": credited red packets, "diamonds": credited gold}. */
    @POST("reward/submit")
    fun submitReward(@Body params: HashMap<String, Any>): Observable<BaseResponse<JsonObject>>

    /** params: unitId. Records a withdrawal of that unit. */
    @POST("cash/withdraw")
    fun withdraw(@Body params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @POST("video/hotStyleTypes")
    fun getHotStyleTypes(@Body params: HashMap<String, Any>): Observable<BaseResponse<HotStyleTypesList>>

    @POST("video/banners")
    fun getBanners(@Body params: HashMap<String, Any>): Observable<BaseResponse<BannerList>>

    /** params: type (a hot-style type). */
    @POST("video/list")
    fun getVideoList(@Body params: HashMap<String, Any>): Observable<BaseResponse<BannerList>>

    @POST("video/watchRecords")
    fun getWatchRecords(@Body params: HashMap<String, Any>): Observable<BaseResponse<BannerList>>

    /** params: vedioId, seeIndex. */
    @POST("video/record")
    fun saveWatchRecord(@Body params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /** params: vedioId. The unlocked episodes, with the video. */
    @POST("video/episodes")
    fun getEpisodes(@Body params: HashMap<String, Any>): Observable<BaseResponse<IndexList>>

    /** params: vedioId, ecpmId. The newly unlocked episodes. */
    @POST("video/unlock")
    fun unlockEpisodes(@Body params: HashMap<String, Any>): Observable<BaseResponse<IndexList>>

    @POST("music/info")
    fun getMusicInfo(@Body params: HashMap<String, Any>): Observable<BaseResponse<MusicBean>>

    /** params: page (0 newest). */
    @POST("hongbao/list")
    fun getHongbaoList(@Body params: HashMap<String, Any>): Observable<BaseResponse<HongbaoBean>>

    /** data: {"isForcash": Boolean, "amount": Double, "unitId": String}. */
    @POST("hongbao/open")
    fun openHongbao(@Body params: HashMap<String, Any>): Observable<BaseResponse<JsonObject>>

    /** Counts a visitor message. */
    @POST("hongbao/send")
    fun sendMessage(@Body params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    @POST("task/info")
    fun getTaskInfo(@Body params: HashMap<String, Any>): Observable<BaseResponse<TaskInfoBean>>

    /** params: list_id. data: {"coin", "diamonds"} credited. */
    @POST("task/claim")
    fun claimTask(@Body params: HashMap<String, Any>): Observable<BaseResponse<JsonObject>>

    /** params: type (1 red packet, 2 gold). */
    @POST("cash/drawInfo")
    fun getDrawInfo(@Body params: HashMap<String, Any>): Observable<BaseResponse<DrawInfoBean>>
}
