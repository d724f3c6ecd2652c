/*
 * Shows an H5 page in a bridge-enabled WebView inside a tab fragment. If the shared WebView from
 * PreloadWebView is already on a URL containing `url`, it reuses that one; otherwise it uses the
 * WebView from the layout. onCreateView picks the WebView once. onActivityCreated then sets the
 * chrome client and settings, loads the page, and registers JS handlers with a WebViewClient that
 * swaps in an error panel on load errors. Reloads can be triggered by BooleanEventBus, WeChat bind
 * results and the retry panel. Lifecycle callbacks pause, resume and destroy the WebView and
 * report page start and end to analytics.
 */
package com.weldeza.module.task.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.base.common.TabFragment
import com.google.android.material.appbar.AppBarLayout
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.task.R

import app.network.H5Urls

import app.event.BooleanEventBus

import kotlin.jvm.JvmField

import lib.base.common.log.Logger as LOG
import lib.base.core.util.PreloadWebView

import livedata.WxBindStateLiveData

import app.support.NetworkUtils

import wendu.webviewjavascriptbridge.WVJBWebView

class ActiveFragment : TabFragment() {

    @JvmField
    @Autowired
    var url = ""

    /**
     * Assigned only in onCreateView, so lifecycle callbacks check isInitialized before touching
     * it.
     */
    private lateinit var webview: WVJBWebView

    /**
     * 传给 loadH5Page；复用预加载的 webview 时取自 PreloadWebView，否则为 true
     */
    private var preloaded = true

    /**
     * Cached across onCreateView calls so the layout and chosen WebView are built only once per
     * fragment instance.
     */
    private lateinit var groupView: ViewGroup

    private val permissionRequestCode = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // On a second onCreateView the cached hierarchy is returned as is, keeping the loaded page
        // instead of reinflating.
        if (!this::groupView.isInitialized) {
            groupView = inflater.inflate(R.layout.fragment_task_active, container, false) as ViewGroup
            val webviewBase = groupView.findViewById<WVJBWebView>(R.id.webview_real)
            webview = PreloadWebView.getInstance().getWebView(activity)
            // Reuse case: the layout's WebView is removed and the preloaded one takes its slot
            // with full-size params.
            if (webview.url != null && webview.url.contains(url)) {
                groupView.removeView(webviewBase)
                val params = CoordinatorLayout.LayoutParams(
                    CoordinatorLayout.LayoutParams.MATCH_PARENT,
                    CoordinatorLayout.LayoutParams.MATCH_PARENT
                )
                // Same behavior as a scrolling child of the CoordinatorLayout, so the reused
                // WebView lays out below the AppBarLayout and scrolls with it.
                params.behavior = AppBarLayout.ScrollingViewBehavior()
                groupView.addView(webview, params)
                preloaded = PreloadWebView.getInstance().isPreloaded
            } else {
                webview = webviewBase
                preloaded = true
            }
        }
        return groupView
    }

    private fun bindRetryListener() {
        // Retry works only when online: it hides the error panel, shows progress and reloads. The
        // WebView itself becomes visible again in onProgressChanged.
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).setOnClickListener {
            if (NetworkUtils.isConnected()) {
                requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility =
                        View.GONE
                view?.findViewById<ProgressView>(R.id.progressView)?.visibility =
                    View.VISIBLE
                WVJBWebViewHelper.reloadWebView(webview)
            } else {
                showToastRes(R.string.tip_net_error)
            }
        }
    }

    private fun initWebView() {
        // Skips setup if the fragment is no longer attached.
        if (context == null) return
        WVJBWebViewHelper.attachChromeClient(this, webview, ProgressChromeClient())
        val settings: WebSettings = webview.settings
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the progress bar is hidden; below that it shows the current percentage.
            if (newProgress == 100) {
                this@ActiveFragment.view?.findViewById<ProgressView>(R.id.progressView)?.visibility =
                    View.GONE
            } else {
                this@ActiveFragment.view?.findViewById<ProgressView>(R.id.progressView)
                    ?.setProgress(newProgress)
            }
            // Undoes showNetErrorView only after a complete load with the error panel still
            // hidden. So a retry that fails again keeps the WebView hidden.
            if (webview.visibility == View.GONE && requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.GONE && newProgress == 100) webview.visibility =
                View.VISIBLE
            super.onProgressChanged(view, newProgress)
        }
    }

    private fun showNetErrorView() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.VISIBLE
        // The WebView stays GONE until onProgressChanged sees 100 with the panel hidden.
        webview.visibility = View.GONE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both observers are tied to this fragment's lifecycle, so they stop delivering once it is
        // destroyed.
        BooleanEventBus.observe(this, Observer {
            WVJBWebViewHelper.reloadWebView(webview)
        })

        WxBindStateLiveData.liveData.observe(this, Observer {
            // Only the resumed tab reacts to bind results. Code 0 reloads and confirms. Failures
            // are toasted only when the current route is this page's path.
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode?.toInt() == 0) {
                    WVJBWebViewHelper.reloadWebView(webview)
                    showToast("绑定微信成功！")
                } else if (router.currentPath() == "/module_task/active") {
                    showToast(it.errorMessage)
                }
            }
        })

        val extras = arguments
        // Chrome client and settings are applied before loadH5Url starts the load.
        initWebView()
        WVJBWebViewHelper.loadH5Url(webview, url, extras, preloaded)
        // An optional "no_bar" argument hides the app bar for this page.
        if (extras != null && extras.getBoolean("no_bar", false)) {
            val appBarLayout: AppBarLayout = requireView().findViewById(R.id.app_bar)
            appBarLayout.visibility = View.GONE
        }
        val coordinatorLayout: CoordinatorLayout = requireView().findViewById(R.id.root_view)
        // Both onReceivedError overloads, the request-based one and the older errorCode one, route
        // to the same error panel.
        WVJBWebViewHelper.registerJsHandlers(
            this,
            webview,
            coordinatorLayout,
            object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    LOG.tag("ActiveFragmentTag").log("showErrorView1")
                    showNetErrorView()
                }

                override fun shouldInterceptRequest(
                    view: WebView?,
                    request: WebResourceRequest?
                ): WebResourceResponse? {
                    // The `!!` throws if the request is null.
                    LOG.tag("ActiveFragmentTag").log("url = " + request!!.url)
                    return super.shouldInterceptRequest(view, request)
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    LOG.tag("ActiveFragmentTag").log("showErrorView2")
                    showNetErrorView()
                }


            })

        val progressView: ProgressView = requireView().findViewById(R.id.progressView)
        // A reused preloaded WebView may already be far along. For example, progress 85 starts the
        // bar hidden, while 40 shows it.
        progressView.visibility = if (webview.progress >= 80) View.GONE else View.VISIBLE

        bindRetryListener()
    }

    override fun pageName(): String {
        return "ll_page"
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::webview.isInitialized) {
            // Destroys whichever WebView was chosen, including one taken from PreloadWebView.
            webview.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        if (this::webview.isInitialized) {
            webview.onPause()
            // pauseTimers applies to all WebViews in the process; onResume calls resumeTimers to
            // undo it.
            webview.pauseTimers()
        }
        MobclickAgent.onPageEnd(ActiveFragment::class.java.simpleName)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> {
                showToast(permissions.size.toString())
            }
            else -> {}
        }
    }

    override fun onResume() {
        super.onResume()
        if (this::webview.isInitialized) {
            webview.onResume()
            // Mirrors onPause: the WebView and global timers resume, and the analytics page start
            // is recorded.
            webview.resumeTimers()
        }
        MobclickAgent.onPageStart(ActiveFragment::class.java.simpleName)
    }

    override fun shouldLoadOnce(): Boolean {
        // Returns true at once for pages under h5BaseUrl. The JS "clickBack" handler answers
        // asynchronously, and router.back() runs only if it replies "0". Other URLs, or no
        // WebView, return false.
        return if (this::webview.isInitialized) {
            if (webview.url?.startsWith(H5Urls.h5BaseUrl) == true) {
                webview.callHandler("clickBack", null) {
                    if (it == "0") {
                        router.back()
                    }
                }
                true
            } else {
                false
            }
        } else {
            false
        }
    }

}
