package app.sdk

/** VIP 状态包装 */
object VipStatusProvider {

    /**
     * Returns 1 for VIP and 0 otherwise, including when the lookup throws.
     */
    fun getVipStatus(): Int = try {
        val vipManager: AuthManager = AuthManager.getInstance()
        if (vipManager.isVip()) 1 else 0
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}
