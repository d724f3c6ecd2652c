/*
 * Wraps another WebChromeClient so progress updates still reach it. File-chooser requests from the
 * page go to RRX5WebViewHelper, which stores the callback and opens an image chooser from the
 * fragment.
 */
package com.weldeza.module.task.component

import android.net.Uri
import androidx.fragment.app.Fragment
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView

class FileChooserClient(
    private val fragment: Fragment,
    private val client: WebChromeClient
) : WebChromeClient() {
    override fun onProgressChanged(webView: WebView?, newProgress: Int) {
        client.onProgressChanged(webView, newProgress)
    }

    override fun onShowFileChooser(webView: WebView?, valueCallback: ValueCallback<Array<Uri>>?,
                                   fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        RRX5WebViewHelper.setFileChooserCallback(valueCallback)
        RRX5WebViewHelper.openImageChooserStatic(fragment,fileChooserParams?.createIntent())
        // Returning true tells the web view the callback is being handled, so it must later
        // receive a result.
        return true
    }
}
