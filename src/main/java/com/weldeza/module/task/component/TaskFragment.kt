/*
 * Shows an H5 task page inside a JavaScript-bridge WebView as a routed tab. On first load it
 * subscribes to reload and WxBindStateLiveData events, configures the WebView, loads url with the
 * fragment arguments and installs a client that refreshes tasks once and switches to an error
 * panel on failures. Lifecycle callbacks pause, resume and destroy the WebView and report
 * analytics page spans. An error panel, a progress view and the WebView's visibility are
 * coordinated so the WebView only reappears at full progress while the panel is hidden.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.TabFragment
import com.google.android.material.appbar.AppBarLayout
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.task.R
import app.event.BooleanEventBus
import kotlin.jvm.JvmField
import listener.VisibilityAware
import livedata.WxBindStateLiveData
import app.network.H5Urls
import app.sdk.EventReporter
import app.support.NetworkUtils
import wendu.webviewjavascriptbridge.WVJBWebView

@Route(path = "/module_task/index")
class TaskFragment : TabFragment(), VisibilityAware {

    /**
     * Set by ARouter injection from the "url" argument, and stays empty until then.
     */
    @JvmField
    @Autowired
    var url = ""

    /**
     * Stays false after the first finished page for the life of this fragment instance, even
     * across reloads.
     */
    private var firstLoad = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_task, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<WVJBWebView>(R.id.webview).destroy()
    }

    fun pageId() = "zz_page"

    override fun getTabTitle() = ""

    /**
     * pauseTimers pauses JavaScript timers for every WebView in the process, so onResume must call
     * resumeTimers to restore them.
     */
    override fun onPause() {
        super.onPause()
        requireView().findViewById<WVJBWebView>(R.id.webview).onPause()
        requireView().findViewById<WVJBWebView>(R.id.webview).pauseTimers()
        MobclickAgent.onPageEnd(javaClass.simpleName)
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WVJBWebView>(R.id.webview).onResume()
        requireView().findViewById<WVJBWebView>(R.id.webview).resumeTimers()
        MobclickAgent.onPageStart(javaClass.simpleName)
        // Runs on every resume, not only the first.
        WVJBWebViewHelper.checkDailyCalendarPermission(this)
    }

    // On the H5 page the page is asked first; a reply of "0" leaves the back navigation to the router.
    override fun shouldLoadOnce() = if (requireView().findViewById<WebView>(R.id.webview).url!!
                        .startsWith(H5Urls.h5BaseUrl)) {
        // Returns true at once, before the page answers, so the back press is consumed and any
        // router navigation happens later in the reply callback. Needs a loaded page, because
        // url!! throws when the WebView has no URL.
        requireView().findViewById<WVJBWebView>(R.id.webview).callHandler("clickBack", null) { data: Any? ->
            if (data == "0") {
                router.goBack()
            }
        }
        true
    } else {
        // Off the H5 base URL, the press is not consumed.
        false
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // Any posted value triggers a reload, and the value itself is ignored.
        BooleanEventBus.observe(this, Observer {
            reloadPage()
        })
        WxBindStateLiveData.observe(this, Observer {
            // A bind result with errorCode 0 is silent, and errors arriving while paused are also
            // dropped.
            if (lifecycle.currentState == Lifecycle.State.RESUMED && (it.errorCode != 0)) {
                showMessage(rootView, it.errorMessage)
            }
        })
        val bundle = arguments
        initWebView()
        // The whole arguments bundle goes to the helper along with url.
        WVJBWebViewHelper.loadH5Url(requireView().findViewById(R.id.webview), url, bundle)
        // Only an explicit true hides the app bar. An absent key reads as false.
        if (bundle?.getBoolean("no_bar", false) == true) {
            requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
        }
        WVJBWebViewHelper.registerJsHandlers(this, requireView().findViewById(R.id.webview), requireView().findViewById(R.id.root_view), object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // onPageFinished fires for every load, including reloads and navigations. The flag
                // limits this refresh to the first one.
                if (firstLoad) {
                    refreshTask()
                    firstLoad = false
                }
            }

            // This overload also fires for failing subresources, so one broken image can switch
            // the whole page to the error panel.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                showNetErrorView()
            }

            // Older WebViews report errors only through this overload, so both paths show the
            // panel.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                showNetErrorView()
            }
        })
        bindNetErrorRetry()
    }

    private fun bindNetErrorRetry() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).setOnClickListener {
            // Offline taps only show a toast, and the panel stays visible.
            if (NetworkUtils.isNetworkConnected()) {
                reloadPage()
            } else {
                showToastRes(R.string.tip_net_error)
            }
        }
    }

    private fun initWebView() {
        // With no context, settings keep their defaults and only the chrome client is skipped.
        context ?: return
        WVJBWebViewHelper.attachChromeClient(this, requireView().findViewById(R.id.webview), ProgressWebChromeClient())
        val settings = requireView().findViewById<WVJBWebView>(R.id.webview).settings
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.setCacheMode(WebSettings.LOAD_DEFAULT)
    }

    private fun showNetErrorView() {
        // The WebView is made visible again only by ProgressWebChromeClient, once progress reaches
        // 100 with this panel hidden.
        requireView().findViewById<ViewGroup>(R.id.clNetError).visibility = View.VISIBLE
        requireView().findViewById<WebView>(R.id.webview).visibility = View.GONE
    }

    override fun onVisible() {
        super.onVisible()
        EventReporter.reportPageEvent("zz_s")
        refreshTask()
    }

    override fun onVisibilityChanged(isShow: Boolean) {
        if (isShow) {
            // Asks the page to sign first, then to update tasks.
            view?.findViewById<WVJBWebView>(R.id.webview)?.callHandler("sign")
            refreshTask()
        }
    }

    fun refreshTask() {
        // A no-op when the view is gone.
        view?.findViewById<WVJBWebView>(R.id.webview)?.callHandler("updateTask")
    }

    fun reloadPage() {
        // Hiding the panel first lets the chrome client restore the WebView when the reload
        // reaches 100.
        requireView().findViewById<ViewGroup>(R.id.clNetError).visibility = View.GONE
        view?.findViewById<View>(R.id.progressView)?.visibility = View.VISIBLE
        WVJBWebViewHelper.reloadWebView(requireView().findViewById<WVJBWebView>(R.id.webview))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result so the helper can deliver picked files back to the page.
        WVJBWebViewHelper.handleFileChooserResult(requestCode, resultCode, data)
    }

    inner class ProgressWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {

            // For example, 40 updates the bar, while 100 hides it.
            if (newProgress == 100) {
                this@TaskFragment.view?.findViewById<ProgressView>(R.id.progressView)?.visibility = View.GONE
            } else {
                this@TaskFragment.view?.findViewById<ProgressView>(R.id.progressView)?.setProgress(newProgress)
            }
            // Only acts on a WebView hidden by the error path.
            this@TaskFragment.view?.findViewById<WVJBWebView>(R.id.webview)?.takeIf { it.visibility == View.GONE }?.run {
                // Both conditions are needed: at 100 with the panel still shown, for example after
                // a failed load, the WebView stays hidden.
                if (requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.GONE && newProgress == 100) {
                    this.visibility = View.VISIBLE
                }
            }
            super.onProgressChanged(view, newProgress)
        }
    }
}
