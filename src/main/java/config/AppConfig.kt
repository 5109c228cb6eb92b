package config

/** App-wide state. */
object AppConfig {
    /** The selected tab: 0 home, 1 music, 2 red packet, 3 my (MainActivity sets it). */
    var currentTab = 0
    /** 0 shows the app's rewards; any other value keeps the home tab plain. */
    var auditFlag = 0
    var showAdOnResume = false
    var riskPercentage = 0.0
    var surCashAfterFirst = 0.0
    var surCashAfterSecond = 0.0
    var needRefreshMusic = false
    var needRefresh = false
    /** What the last rewarded video credited (AdManager sets them from the backend's answer). */
    var rewardToast = 0
    var rewardDi = 0
    var rewardCoin = 0
    var isAuthorizing = false
}
