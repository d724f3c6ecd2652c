/*
 * Builds a WebView in code as the whole content and enables JavaScript and DOM storage. A plain
 * WebViewClient keeps links inside the view. It loads the "url" extra, or an empty string when
 * that extra is absent.
 */
package com.weldeza.module.task.component

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** The customer-service web chat, full screen ("url"; "no_bar" is kept for the caller's sake). */
class CustomerServiceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
    }
}
