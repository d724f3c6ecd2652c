/*
 * Shows a web page inside a routed tab fragment whose address arrives through the injected url
 * field. The first load wires up event observers, configures and loads the WebView, and registers
 * a client that pushes "updateLele" once after the first finished page and swaps in the error
 * panel on any load error. The error panel, the WebView and the progress bar share visibility
 * state: the retry path hides the panel, and ProgressChromeClient shows the WebView again only
 * when loading reaches 100 with the panel still hidden. Pause and resume are forwarded to the
 * WebView and paired with analytics page start and end.
 */
package com.weldeza.module.task.component

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.TabFragment
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.task.R
import app.network.H5Urls
import app.sdk.EventReporter
import data.UserInfoEntity
import kotlinx.android.synthetic.main.fragment_task.*
import livedata.WxBindStateLiveData
import app.event.BooleanEventBus
import listener.VisibilityAware
import app.support.NetworkUtils
import kotlin.jvm.JvmField

@Route(path = "/module_task/active")
class LeleFragment : TabFragment(), VisibilityAware {
    // Only the first finished page load pushes an update to the H5 page
    private var firstLoad = true

    @JvmField
    @Autowired
    var url: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_task, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webview.destroy()
    }

    override fun onPause() {
        super.onPause()
        webview.onPause()
        // pauseTimers acts on every WebView in the process, so the resumeTimers call in onResume
        // is required to restart them.
        webview.pauseTimers()
        MobclickAgent.onPageEnd(this::class.java.simpleName)
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
        webview.resumeTimers()
        MobclickAgent.onPageStart(this::class.java.simpleName)
        WVJBWebViewHelper.checkDailyCalendarPermission(this)
    }

    // While an H5 page is shown, the back press is handed to the page
    override fun shouldLoadOnce(): Boolean {
        // A page outside the H5 base prefix returns false and leaves the press to the caller.
        if (webview.url.startsWith(H5Urls.h5BaseUrl)) {
            // If the page answers "0", BackDialogCallback posts on the "back_dialog" channel.
            webview.callHandler("clickBack", null, BackDialogCallback)
            return true
        }
        return false
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // Every emission triggers a reload whatever its value, since the payload is ignored.
        BooleanEventBus.observe(this, Observer {
            retryLoad()
        })

        WxBindStateLiveData.observe(this, Observer<UserInfoEntity> {
            // Errors are shown only while this fragment is resumed; a null errorCode also counts
            // as non-zero (null != 0), so it shows the message too.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode?.toInt() != 0) {
                    showSnackbar(rootView, it.errorMessage)
                }
            }
        })

        val bundle = arguments
        setupWebView()
        WVJBWebViewHelper.loadH5Url(webview, url, bundle)
        // A missing bundle or a missing "no_bar" key keeps the app bar visible.
        if (bundle != null && bundle.getBoolean("no_bar", false)) {
            app_bar.visibility = View.GONE
        }
        WVJBWebViewHelper.registerJsHandlers(this, webview, root_view, object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (firstLoad) {
                    notifyUpdate()
                    firstLoad = false
                }
            }

            // This overload also fires for failed sub-resources, so any failed resource switches
            // the page to the error panel.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                showNetError()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                showNetError()
            }
        })
        initRetry()
    }

    private fun initRetry() {
        clNetError.setOnClickListener {
            // Without a connection the reload is skipped and only a toast is shown.
            if (NetworkUtils.isConnected()) {
                retryLoad()
            } else {
                showToastRes(R.string.tip_net_error)
            }
        }
    }

    private fun setupWebView() {
        // Bails out when detached, since the chrome client setup needs the fragment's context.
        if (context == null) {
            return
        }
        WVJBWebViewHelper.attachChromeClient(this, webview, ProgressChromeClient())

        val webSettings = webview.settings
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)
        // LOAD_DEFAULT serves cached resources while their HTTP headers allow it and fetches from
        // the network otherwise.
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    private fun showNetError() {
        clNetError.visibility = View.VISIBLE
        // The WebView stays hidden until ProgressChromeClient sees 100% with the panel gone.
        webview.visibility = View.GONE
    }

    private fun notifyUpdate() {
        webview?.callHandler("updateLele")
    }

    private fun retryLoad() {
        // The panel must be hidden before reloading so the chrome client's 100% check can bring
        // the WebView back.
        clNetError.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
        WVJBWebViewHelper.reloadWebView(webview)
    }

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                progressView?.visibility = View.GONE
            } else {
                progressView?.setProgress(newProgress)
            }

            // Example: an error leaves the WebView GONE and the panel VISIBLE; a retry hides the
            // panel, and reaching 100 shows the WebView, unless a new error re-showed the panel
            // first.
            if (webview != null && webview.visibility == View.GONE && clNetError.visibility == View.GONE && newProgress == 100) {
                webview.visibility = View.VISIBLE
            }

            super.onProgressChanged(view, newProgress)
        }
    }

    override fun onVisible() {
        super.onVisible()
        // Reports "ll_s" each time the tab becomes visible, then asks the page to refresh.
        EventReporter.reportLlP("ll_s")
        notifyUpdate()
    }

    override fun getPageName(): String = "ll_page"

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // The result is forwarded so the page's pending file chooser can receive the picked file.
        WVJBWebViewHelper.handleFileChooserResult(requestCode, resultCode, intent)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) {
            notifyUpdate()
        }
    }
}
