/*
 * Forwards initialization and URL signing to CoolTools, passing the timestamp as a decimal string.
 */
package app.sdk

import android.app.Application
import com.goodc.c.CoolTools

/** CoolTools 包装 */
object CoolToolsWrapper {

    fun signUrl(channel: String, timestamp: Long, sign: String): String =
        CoolTools.method04(channel, "$timestamp", sign)

    fun init(app: Application) {
        CoolTools.method03(app)
    }
}
