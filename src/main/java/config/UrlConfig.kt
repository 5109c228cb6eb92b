package config

object UrlConfig {
    /** The backend, on this machine; the system property "backend.url" overrides it. */
    var baseUrl: String = System.getProperty("backend.url") ?: "http://localhost:8765/"

    fun withdrawRuleUrl(): String = baseUrl + "h5/withdrawRule"

    fun incomeExplainUrl(): String = baseUrl + "h5/incomeExplain"
}
