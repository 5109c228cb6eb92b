/*
 * Reports VIP as 1 or 0; any exception yields 0.
 */
package app.sdk

/** VIP 状态包装 */
object VipStatusProvider {

    fun getVipStatus(): Int = try {
        if (AuthManager.getInstance().isVip()) 1 else 0
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}
