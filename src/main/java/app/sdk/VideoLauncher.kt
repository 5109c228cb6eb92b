/*
 * Routes a video record to one of two players. A record with createType 2 opens TxVideoActivity
 * with the record as JSON. Any other record asks the DP SDK for the drama by thirdId and opens
 * DramaApiDetailActivity when a drama comes back. play is separate: it keeps the record in memory
 * and in CacheUtils under LOCAL_VEDIO, then saves it to play history.
 */
package app.sdk

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.json.JsonUtils
import com.bytedance.sdk.dp.DPDrama
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.IDPWidgetFactory
import com.ralvemex.miniplaylet.ad.express.MyExpressManager
import com.ralvemex.miniplaylet.mvp.model.VedioBean
import com.ralvemex.miniplaylet.utils.CacheUtils
import com.ralvemex.miniplaylet.utils.ToastUtils
import com.ralvemex.miniplaylet.video.csj.DramaApiDetailActivity
import com.ralvemex.miniplaylet.video.tx.TxVideoActivity

object VideoLauncher {

    private var cachedVideo: VedioBean? = null

    fun play(data: VedioBean) {
        cacheVideo(data)
        PlayRecordManager.getInstance().save(data)
    }

    fun startVideo(activity: Activity, data: VedioBean?, clickflag: Boolean = false, showErrorToast: Boolean = false) {
        // A null data fails this check and goes to openDrama, which shows the error toast.
        if (data?.createType == 2) launchActivity(activity, TxVideoActivity::class.java,
            Bundle().apply { putString("VEDIO_BEAN", JsonUtils.toJson(data)) })
        else openDrama(activity, data)
        // Runs after either branch, including when openDrama returned early, and before any drama
        // request has answered.
        MyExpressManager.getInstance().onVideoLaunched()
    }

    fun launchActivity(activity: Activity, clazz: Class<*>, extras: Bundle) {
        val intent = Intent(activity, clazz).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtras(extras)
        }
        activity.startActivity(intent)
    }

    private fun cacheVideo(data: VedioBean) {
        cachedVideo = data
        CacheUtils.instance.putString("LOCAL_VEDIO", JsonUtils.toJson(data))
    }

    /**
     * 打开字节跳动Drama
     */
    private fun openDrama(activity: Activity, data: VedioBean?) {
        // If the SDK has not started or the record is null, a toast is shown and nothing is
        // requested.
        if (!DPSdk.isStartSuccess() || data == null) {
            ToastUtils.show(activity, "网络错误！")
            return
        }

        // Requests a single id; results arrive later in DramaCallbackImpl.
        DPSdk.factory().requestDrama(longArrayOf(data.thirdId.toLong()).toList(),
            DramaCallbackImpl(activity, data))
    }

    private class DramaCallbackImpl(private val activity: Activity,
                                    private val data: VedioBean) : IDPWidgetFactory.DramaCallback {
        override fun onError(code: Int, msg: String?) {
            ToastUtils.show(activity, "网络错误！")
        }

        override fun onSuccess(dramas: List<DPDrama>?, ads: Map<String, Any>?) {
            // A null or empty result opens nothing and shows no toast; only the first drama is
            // used.
            if (dramas?.isNotEmpty() == true) {
                val firstDrama = dramas.firstOrNull()
                firstDrama?.let {
                    // The drama reaches the activity through setDrama before launch; the extras
                    // carry only the record JSON.
                    DramaApiDetailActivity.setDrama(it)
                    val extras = Bundle().apply {
                        putString("VEDIO_BEAN", JsonUtils.toJson(data))
                    }
                    launchActivity(activity, DramaApiDetailActivity::class.java, extras)
                }
            }
        }
    }
}
