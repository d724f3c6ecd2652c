/*
 * Wraps another WebChromeClient, forwarding only progress updates to it, and sends WebView
 * file-chooser requests to GameWVJBWebViewHelper, which gets the callback and the chooser intent
 * along with the fragment.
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

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // The callback is stored before the chooser opens so the helper can later return the
        // picked URIs through it.
        GameWVJBWebViewHelper.setFileChooserCallback(filePathCallback)
        // Null when the WebView passes no params, and that null intent is still handed to the
        // helper.
        val intent: Intent? = fileChooserParams?.createIntent()
        GameWVJBWebViewHelper.callOpenImageChooser(fragment, intent)
        // Returning true tells the WebView the app now owns filePathCallback and will invoke it.
        return true
    }
}
