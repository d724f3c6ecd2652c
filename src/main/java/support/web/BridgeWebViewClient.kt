/*
 * Adapts the X5 WebView client to the shared URL rules. ZmWebViewClient decides URL overrides, and
 * the optional delegate only hears about finished pages and main-frame errors. None of the
 * overrides call the superclass.
 */
package support.web

import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import utils.webview.ZmWebViewClient

/**
 * ZmWebViewClient for the X5 web view: urls are handled by the same rules, main-frame errors and
 * page-finished go to the optional delegate.
 */
class BridgeWebViewClient(
        private val delegate: WebViewClient?,
        handleInternally: Boolean,
        pageCallback: (url: String) -> Unit
) : WebViewClient() {

    /**
     * Built with a null delegate, so this object receives only URL decisions. The delegate calls
     * stay in this class.
     */
    private val urls = ZmWebViewClient(null, handleInternally, pageCallback)

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
            urls.shouldOverrideUrlLoading(view?.view, url)

    override fun onPageFinished(view: WebView?, url: String?) {
        // Forwarded for every page, with nothing else done when there is no delegate.
        delegate?.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Errors of subresources such as images or scripts are dropped here, as are errors with a
        // null request.
        if (request != null && request.isForMainFrame) {
            delegate?.onReceivedError(view, request, error)
        }
    }
}
