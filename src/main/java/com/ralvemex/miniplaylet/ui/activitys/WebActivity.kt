package com.ralvemex.miniplaylet.ui.activitys

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.ralvemex.miniplaylet.R
import com.ralvemex.miniplaylet.ui.activitys.base.BaseActivity

/** A web page: extras "web_title" (the title bar) and "web_url" (the page). */
class WebActivity : BaseActivity() {

    private var webTitle: String? = null
    private var webUrl: String? = null

    override fun getLayoutId(): Int = R.layout.activity_web

    override fun parseArguments(intent: Bundle?) {
        webTitle = intent?.getString("web_title")
        webUrl = intent?.getString("web_url")
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_web_title).text = webTitle
        val webView = findViewById<WebView>(R.id.wv_web)
        // Links open in this page, not in an outside browser.
        webView.webViewClient = WebViewClient()
        webUrl?.let { webView.loadUrl(it) }
    }
}
