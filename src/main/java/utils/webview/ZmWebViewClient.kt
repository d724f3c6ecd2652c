/*
 * A WebViewClient that decides how each navigation is handled and passes selected callbacks to an
 * optional delegate client. Non-network schemes are opened in external apps and never loaded. A
 * pay url creates a UrlHandler, which stays set across navigations until a return url or any other
 * network url clears it. Other urls get goindex=true, a join-game report and pageCallback, unless
 * handleInternally stops processing first.
 */
package utils.webview

import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import app.support.pay.UrlHandler
import com.base.common.util.ToastUtils

/**
 * The delegate receives main-frame errors, page-finished events and first chance at intercepting
 * requests; pageCallback receives the url with goindex=true added.
 */
class ZmWebViewClient constructor(
        private val delegate: WebViewClient? = null,
        private val handleInternally: Boolean = false,
        var pageCallback: (url: String) -> Unit = {}
) : WebViewClient() {

    // Set only by a pay url; while set, it enables WeChat detection and return-url handling.
    private var urlHandler: UrlHandler? = null

    @RequiresApi(21)
    override fun onReceivedError(view: WebView?,
                                 request: WebResourceRequest?,
                                 error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only main-frame failures reach the delegate; subresource errors stop here.
        if (request != null && request.isForMainFrame) {
            delegate?.onReceivedError(view, request, error)
        }
    }


    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString()
        val message = "shouldOverrideUrlLoading-WebResourceRequest-url:" + url
        // Both overloads go through shouldHandleUrl, so behaviour does not depend on which API
        // level calls them.
        return this.shouldHandleUrl(url, view)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val message = "shouldOverrideUrlLoading-url:" + url
        return this.shouldHandleUrl(url, view)
    }

    private fun shouldHandleUrl(url: String?, view: WebView?): Boolean {
        // Returning true for an empty or unparseable url means the WebView loads nothing.
        if (url.isNullOrEmpty()) return true
        val uri = try {
            Uri.parse(url)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        uri ?: return true

        // 加载非网络资源
        if (!URLUtil.isNetworkUrl(url)) {
            // Alipay links come first; WeChat links are recognised only while a pay flow has set
            // urlHandler, and any other scheme is launched silently if an app can take it.
            if (url?.lowercase()?.contains("alipays")!!) {
                if (canOpenExternally(url)) {
                    openExternalUrl(url)
                } else {
                    ToastUtils.toast("您未安装支付宝，请先安装支付宝~")
                }
            } else {
                if (null != urlHandler && urlHandler!!.isWeChatUrl(url)) {
                    if (canOpenExternally(url)) {
                        openExternalUrl(url)
                    } else {
                        ToastUtils.toast("您未安装微信，请先安装微信~")
                    }
                } else {
                    try {
                        if (canOpenExternally(url)) {
                            openExternalUrl(url)
                        }
                    } catch (e: Exception) {
                    }
                }
            }
            // Every non-network url is consumed here, whether or not an app opened it.
            return true
        }

        // 支付链接处理，支付后将删除跳转链接
        if (UrlHandler.isPayUrl(url)) {
            // Each pay url replaces any earlier handler, and handlePayUrl's result decides whether
            // the WebView loads it.
            urlHandler = UrlHandler()
            return urlHandler!!.handlePayUrl(url)
        } else if (urlHandler != null && urlHandler!!.isReturnUrl(url)) {
            val result = urlHandler!!.handleReturn()
            urlHandler = null
            return result
        } else {
            // Any other network url ends the pay flow, so a later return url is treated as an
            // ordinary page.
            urlHandler = null
        }

        // With handleInternally, the WebView loads the url unchanged, with no goindex, no report
        // and no callback.
        if (handleInternally) return false

        val pageUrl = appendGoIndex(url)
        reportJoinGame(pageUrl)
        pageCallback.invoke(pageUrl as String)
        return super.shouldOverrideUrlLoading(view, pageUrl)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The delegate is notified after the base class has handled the finished page.
        if (null != delegate) {
            delegate!!.onPageFinished(view, url)
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // super is not called, so a null handler leaves the error without any response.
        handler?.cancel() // Refuse pages with invalid SSL certificates
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        if (null != delegate) {
            // A non-null response from the delegate wins; otherwise the base class decides.
            val result = delegate!!.shouldInterceptRequest(view, request)
            if (result != null) return result
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // From Android M, the request-based overload forwards errors, and its super call reaches
        // this method; returning here keeps the delegate from seeing the same error twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return
        }
        if (delegate != null) {
            delegate!!.onReceivedError(view, errorCode, description, failingUrl)
        }
    }
}
