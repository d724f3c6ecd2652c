/*
 * Chrome client that forwards progress updates to a wrapped client. It handles page file inputs by
 * parking the WebView's result callback in shared helper state and opening a chooser from the
 * fragment.
 */
package com.weldeza.module.task.component

import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.fragment.app.Fragment

class FileChooserChromeClient(val fragment: Fragment, val client: WebChromeClient) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        client.onProgressChanged(view, newProgress)
    }


    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
        WVJBWebViewHelper.filePathCallback = filePathCallback
        // The intent is null when the WebView supplies no chooser params.
        val intent: Intent? = fileChooserParams?.createIntent()
        WVJBWebViewHelper.openImageChooser(fragment, intent)
        // Returning true tells the WebView the chooser is handled, so the stored filePathCallback
        // is expected to be invoked later.
        return true
    }
}
