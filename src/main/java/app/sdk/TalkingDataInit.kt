/*
 * Starts TalkingData with its log turned off, the CHANNEL_NAME manifest value as the channel, and
 * uncaught-exception reporting on. Any exception during setup is printed and swallowed, so startup
 * continues.
 */
package app.sdk

import android.app.Application
import com.ralvemex.miniplaylet.utils.ChannelUtils
import com.tendcloud.tenddata.TCAgent

/** TalkingData 包装 */
object TalkingDataInit {

    fun init(application: Application) {
        try {
            TCAgent.LOG_ON = false
            TCAgent.init(application, "YOUR_TALKINGDATA_APP_ID",
                ChannelUtils.getMetaData(application, "CHANNEL_NAME"))
            TCAgent.setReportUncaughtExceptions(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
