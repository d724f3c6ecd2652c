/*
 * Hosts a routed web page inside a bridge-enabled web view and keeps the native screen in step
 * with it. On first load it either redirects quiz links to another route or wires up observers,
 * toolbar, JS handlers, an ad and the network-error view, then loads the URL. Resume and pause
 * forward lifecycle, background music and page analytics to the web view, and report a game name
 * taken from the URL to PageRouter. The error panel and the web view swap visibility: load errors
 * show the panel, while a retry hides it and a finished load shows the web view again.
 */
package com.weldeza.module.task.component

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.base.common.util.DialogPool
import com.google.android.material.appbar.AppBarLayout
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.task.R

import component.ShoesAdditionDialog

import data.ShoesRewardEntity

import lib.base.app.util.DialogPoolHolder

import app.network.H5Urls
import app.support.NetworkUtils
import navigation.PageRouter

import livedata.CoinInfoLiveData
import livedata.ShoesReawrdLiveData
import livedata.WxBindStateLiveData

import app.event.BooleanEventBus

import wendu.webviewjavascriptbridge.WVJBWebView

import java.util.Locale

/**
 * Opened through ARouter at this path; the three autowired fields below are filled from the
 * arguments bundle before they are read.
 */
@Route(path = "/module_task/page")
class WebViewPageFragment : BaseFragment() {

    /**
     * Page address; an empty value still lets onFirstLoad fall back to the "url" argument for the
     * ad lookup.
     */
    @Autowired
    @JvmField var url: String = ""
    @Autowired
    @JvmField var showToolbar: Boolean = false

    @Autowired
    @JvmField var title: String = ""

    private val permissionRequestCode = 1

    /**
     * One dialog instance is kept for the fragment's life and reconfigured for every reward
     * instead of being recreated.
     */
    var shoesAdditionDialog = ShoesAdditionDialog.newInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_task, container, false)
        return view
    }

    /**
     * Detaches the web view from its parent before clearing history and cache and destroying it,
     * so no parent keeps a destroyed view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (requireView().findViewById<WebView>(R.id.webview) != null) {
            val webView = requireView().findViewById<WebView>(R.id.webview)
            if (webView != null && webView.parent != null) {
                val parent = requireView().findViewById<WebView>(R.id.webview).parent as ViewGroup
                parent.removeView(requireView().findViewById<WebView>(R.id.webview))
            }
            webView?.clearHistory()
            webView?.clearCache(true)
            webView?.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<WVJBWebView>(R.id.webview).onPause()
        WVJBWebViewHelper.stopBackgroundMusic(requireView().findViewById<WVJBWebView>(R.id.webview))
        MobclickAgent.onPageEnd(WebViewPageFragment::class.java.simpleName)
        // The game name is the last path segment or, when that is empty, the "game" query value;
        // for example ".../play?game=tetris" has last segment "play", which wins over the query.
        // Any exception during parsing is discarded.
        runCatching {
            val uri = Uri.parse(url)
            var game = uri.lastPathSegment
            if (game.isNullOrEmpty())
                game = uri.getQueryParameter("game")
            game?.let {
                PageRouter.replacePage(it)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode != permissionRequestCode) return

        // Only the number of permissions asked for is shown; the grant results are not read.
        showToast("${permissions.size}")
    }

    override fun onResume() {
        super.onResume()

        requireView().findViewById<WVJBWebView>(R.id.webview).onResume()
        WVJBWebViewHelper.startBackgroundMusic(requireView().findViewById<WVJBWebView>(R.id.webview))
        MobclickAgent.onPageStart(WebViewPageFragment::class.java.simpleName)

        // Same game lookup as onPause, but opens the page instead of replacing it, so the two
        // calls bracket the time this screen is visible.
        runCatching {
            val uri = Uri.parse(url)
            var game = uri.lastPathSegment
            if (game.isNullOrEmpty())
                game = uri.getQueryParameter("game")
            game?.let {
                PageRouter.openPage(it)
            }
        }
    }

    /**
     * Returns true when the back press is consumed here: either the error panel closes the page,
     * or a page on the H5 base domain is asked to handle it in JS.
     */
    override fun shouldLoadOnce(): Boolean {
        if (requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.VISIBLE) {
            router.back()
            return true
        }

        //如果当前URL地址是H5域名的，点击后退不用后退页面，由当前页面JS处理
        val url = requireView().findViewById<WVJBWebView>(R.id.webview).url
        return if (url != null && url.startsWith(H5Urls.h5BaseUrl)) {
            requireView().findViewById<WVJBWebView>(R.id.webview).callHandler(
                "clickBack",
                null,
                object : WVJBWebView.WVJBResponseCallback<Any> {
                    override fun onResult(data: Any?) {
                        data.toString()
                        // The page's "clickBack" handler answers "0" when it has nothing left to
                        // go back through; only then is the native page closed, and any other
                        // answer leaves it open.
                        if (data == "0") {
                            router.back()
                        }
                    }

                })
            true
        } else {
            false
        }
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // Any URL containing "/quiz" in any letter case is handed to the scroll page route and
        // this page closes itself before setting up anything else.
        if (url.lowercase(Locale.getDefault()).contains("/quiz")) {
            router.back()
            router.setDelay(0)
            router.navigate("/module_task/scrollpage", mapOf("url" to url))
            return
        }

        // Any event on this bus reloads the page; the boolean carried is not read.
        BooleanEventBus.observe(this, { b ->
            loadPage()
        })

        if (showToolbar) {
            requireView().findViewById<Toolbar>(R.id.toolbar)?.let {
                it.setNavigationOnClickListener { view ->
                    router.back()
                }
            }
            requireView().findViewById<Toolbar>(R.id.toolbar)?.isVisible = true
            if (title.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.name_toolbar).text = title
            } else {
                requireView().findViewById<TextView>(R.id.name_toolbar).text = "提示"
            }
        }

        // Bind results are acted on only while this fragment is resumed; failure messages are
        // further limited to when this route is on top, so a hidden page shows no toast.
        WxBindStateLiveData.liveData.observe(this, { info ->
            //监听微信绑定结果，绑定成功后重新加载页面
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (info.errorCode == 0) {
                    loadPage()
                    showToast("绑定微信成功！")
                } else {
                    if (router.currentPath() == "/module_task/page") {
                        showToast(info.errorMessage)
                    }
                }
            }

        })

        // A successful reward shows the dialog and refreshes the coin balance.
        ShoesReawrdLiveData.liveData.observe(this, { shoesReward ->
            if (shoesReward != null && shoesReward.success) {
                showShoesAdditionDialog(shoesReward)
                CoinInfoLiveData.liveData.refresh()
            }
            // The value is reset to null once handled so the same reward is not shown again when
            // observed later; the null that follows passes both checks without action.
            if (shoesReward != null) ShoesReawrdLiveData.liveData.postValue(null)
        })

        val args = arguments
        // Settings and the chrome client must be in place before the URL is loaded on the next
        // line.
        initWebView()
        WVJBWebViewHelper.loadH5Url(requireView().findViewById<WVJBWebView>(R.id.webview), url, args)
        // A "no_bar" argument of true hides the whole app bar, regardless of showToolbar.
        if (args?.getBoolean("no_bar") == true) {
            requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility =
                View.GONE
        }
        // Both the newer and the older error callbacks are overridden so that a failure on any API
        // level switches to the error panel.
        WVJBWebViewHelper.registerJsHandlers(
            this,
            requireView().findViewById(R.id.webview),
            requireView().findViewById(R.id.root_view),
            object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    showNetErrorView()
                }

                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    showNetErrorView()
                }
            }
        )
        // The ad is looked up by the autowired URL, or by the raw "url" argument when that field
        // is empty; no ad is requested when both are empty.
        val showAdUrl = if (TextUtils.isEmpty(url)) args?.getString("url") else url
        if (!showAdUrl.isNullOrEmpty()) {
            WVJBWebViewHelper.showAd(
                showAdUrl,
                this,
                requireView().findViewById(R.id.root_view)
            )
        }
        initNetErrorClick()
    }

    private fun initNetErrorClick() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Retries only when a connection exists; otherwise the tap just shows a toast and
                // the panel stays.
                if (NetworkUtils.isConnected()) {
                    loadPage()
                } else {
                    showToastRes(R.string.tip_net_error)
                }
            }

        })
    }

    private fun initWebView() {
        val context = getContext()

        // Without a context no settings or chrome client are applied, and the page is then loaded
        // with the web view's defaults.
        if (context == null) {
            return
        }
        val webView: WVJBWebView =
            requireView().findViewById(R.id.webview)
        WVJBWebViewHelper.attachChromeClient(this, webView, ProgressChromeClient())
        val settings: WebSettings = requireView().findViewById<WVJBWebView>(R.id.webview).settings
        settings.allowFileAccess = true
        settings.setAppCacheEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    /**
     * Drives the progress bar and restores the web view after a successful retry: once progress
     * hits 100, a web view hidden by showNetErrorView becomes visible again, but only if loadPage
     * has already hidden the error panel.
     */
    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (newProgress == 100) {
                requireView().findViewById<ProgressView>(R.id.progressView)?.visibility =
                    View.GONE
            } else {
                requireView().findViewById<ProgressView>(R.id.progressView)?.setProgress(
                    newProgress
                )
            }

            if (requireView().findViewById<WebView>(R.id.webview) != null
                && requireView().findViewById<WebView>(R.id.webview).visibility == View.GONE
                && requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.GONE
                && newProgress == 100
            ) {
                requireView().findViewById<WebView>(R.id.webview).visibility =
                    View.VISIBLE
            }

            super.onProgressChanged(view, newProgress)
        }


    }

    /**
     * Hiding the web view here is what the progress client checks for before showing it again.
     */
    private fun showNetErrorView() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.VISIBLE
        requireView().findViewById<WebView>(R.id.webview).visibility = View.GONE
    }


    private fun showShoesAdditionDialog(shoesReward: ShoesRewardEntity) {
        try {
            // An already added dialog is dismissed first, since the same instance is reused and
            // cannot be added twice.
            if (shoesAdditionDialog != null && shoesAdditionDialog.isAdded) {
                shoesAdditionDialog.dismissAllowingStateLoss()
            }
            shoesAdditionDialog.run {
                setAmount(shoesReward.amount)
                setLevel(shoesReward.level)
                setImg(shoesReward.img)
            }
            // The dialog is queued in the "main" pool with tag "shoesAddition" and priority 1 on
            // the activity's fragment manager; any failure while showing it is swallowed.
            DialogPoolHolder.getPool("main")
                .enqueue(
                    DialogPool.PriorityDialog(
                        shoesAdditionDialog,
                        "shoesAddition",
                        BaseActivity.activity.supportFragmentManager,
                        1
                    )
                )
        } catch (t: Throwable) {
            // ignore it.
        }
    }

    /**
     * Hides the error panel and shows the progress bar before reloading, so the progress client
     * can reveal the web view once loading reaches 100.
     */
    private fun loadPage() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.GONE
        requireView().findViewById<ProgressView>(R.id.progressView)?.visibility = View.VISIBLE
        WVJBWebViewHelper.reloadWebView(requireView().findViewById<WVJBWebView>(R.id.webview))
    }

}
