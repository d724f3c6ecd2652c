/*
 * Shows a web page in a tab inside a WVJBWebView and wires it to the app's live data, routing and
 * analytics. The web view is set up and the page is loaded in onFirstLoad. That method also
 * registers JS handlers and an error-aware WebViewClient, and subscribes to reload, WeChat-binding
 * and shoe-reward updates. Three views share visibility: the web view, the progress bar and the
 * net-error panel. showNetError hides the web view, showLoading hides the panel and reloads, and
 * ProgressWebChromeClient shows the web view again once loading completes. Resume and pause are
 * forwarded to the web view, background music and a game name taken from url.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.TabFragment
import com.base.common.util.DialogPool
import com.google.android.material.appbar.AppBarLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.task.R

import component.ShoesAdditionDialog

import data.ShoesRewardEntity
import data.UserInfoEntity

import lib.base.app.util.DialogPoolHolder

import app.network.H5Urls

import app.sdk.EventReporter

import kotlin.jvm.JvmField

import navigation.PageRouter

import livedata.CoinInfoLiveData
import livedata.ShoesReawrdLiveData
import livedata.WxBindStateLiveData

import app.support.NetworkUtils

import app.event.BooleanEventBus

import listener.VisibilityAware

import wendu.webviewjavascriptbridge.WVJBWebView

@Route(path = "/module_task/h5tab")
class H5TabFragment : TabFragment(), VisibilityAware {


    /**
     * Injected from arguments by the Autowired helper, so the "" default can be replaced by null
     * when the key is absent.
     */
    @Autowired
    @JvmField
    var url: String? = ""

    @Autowired
    @JvmField
    var showToolbar: Boolean = false

    @Autowired
    @JvmField
    var title: String? = ""

    /**
     * Only results carrying this code reach the toast in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 1
    /**
     * A single dialog instance is reused for every reward, so showShoesReward dismisses it first
     * if it is still added.
     */
    var additionDialog: ShoesAdditionDialog = ShoesAdditionDialog.newInstance()

    override fun getPageName(): String = "ll_page"

    @Suppress("DEPRECATION")
    private fun setupNetErrorRetry() {
        // Retrying reloads only when a connection exists; otherwise a toast is shown and the error
        // panel stays up.
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).setOnClickListener {
            if (NetworkUtils.isConnected()) {
                showLoading()
            } else {
                showToastRes(R.string.tip_net_error)
            }
        }
    }


    /**
     * Returns without configuring anything while the fragment has no context.
     */
    private fun initWebView() {
        if (context == null) {
            return
        }
        val webView = requireView().findViewById<WVJBWebView>(R.id.webview)
        WVJBWebViewHelper.attachChromeClient(this, webView,

                ProgressWebChromeClient())

        requireView().findViewById<WVJBWebView>(R.id.webview).settings.apply {
            allowFileAccess = true
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }


    /**
     * Progress below 100 updates the bar, and 100 hides it. At 100 the web view is also made
     * visible, but only if it is gone and the error panel is gone. For example, after a retry,
     * showLoading hid the panel while the web view was still gone, so the page reappears here when
     * it reaches 100.
     */
    inner class ProgressWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                this@H5TabFragment.view?.findViewById<ProgressView>(R.id.progressView)?.visibility = View.GONE
            } else {
                this@H5TabFragment.view?.findViewById<ProgressView>(R.id.progressView)?.setProgress(newProgress)
            }
            if (this@H5TabFragment.view?.findViewById<WVJBWebView>(R.id.webview) != null && requireView().findViewById<WVJBWebView>(R.id.webview).visibility == View.GONE && requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.GONE && newProgress == 100) {
                requireView().findViewById<WVJBWebView>(R.id.webview).visibility = View.VISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    private fun showNetError() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.VISIBLE
        val mWebview = requireView().findViewById<WVJBWebView>(R.id.webview)
        mWebview.visibility = View.GONE
    }

    /**
     * Reconfigures the shared dialog and queues it in the "main" dialog pool with tag
     * "shoesAddition" and priority 1. Any Throwable is swallowed, so the reward observer keeps
     * running.
     */
    private fun showShoesReward(shoesReward: ShoesRewardEntity) {
        try {
            if (additionDialog.isAdded) {
                additionDialog.dismissAllowingStateLoss()
            }
            additionDialog.setAmount(shoesReward.amount)
            additionDialog.setLevel(shoesReward.level)
            additionDialog.setImg(shoesReward.img)
            DialogPoolHolder.getPool("main")
                    .enqueue(DialogPool.PriorityDialog(additionDialog, "shoesAddition", BaseActivity.activity.supportFragmentManager, 1))
        } catch (e: Throwable) {
        }
    }


    /**
     * Does not show the web view itself; ProgressWebChromeClient does that once progress reaches
     * 100 and the panel is still hidden.
     */
    private fun showLoading() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.GONE
        requireView().findViewById<ProgressView>(R.id.progressView)?.visibility = View.VISIBLE
        WVJBWebViewHelper.reloadWebView(requireView().findViewById<WVJBWebView>(R.id.webview))
    }


    /**
     * Asks the page to refresh through its "updatepage" JS handler and reports the "ll_s" event.
     * onVisibilityChanged sends only the refresh, and only when the tab is shown.
     */
    override fun onVisible() {
        super.onVisible()
        view?.findViewById<WVJBWebView>(R.id.webview)?.callHandler("updatepage")
        EventReporter.reportLlP("ll_s")
    }

    override fun onVisibilityChanged(isShow: Boolean) {
        if (isShow) {
            view?.findViewById<WVJBWebView>(R.id.webview)?.callHandler("updatepage")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == permissionRequestCode) {
            // Shows the number of requested permissions, not whether they were granted.
            showToast(permissions.size.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_task, container, false)
    }


    /**
     * If the error panel is showing, navigates back and returns true. If the loaded page is under
     * H5Urls.h5BaseUrl, it sends "clickBack" to the page and returns true. For any other or null
     * url it returns false.
     */
    override fun shouldLoadOnce(): Boolean {
        if (requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.VISIBLE) {
            router.back()
            return true
        }
        return if (requireView().findViewById<WVJBWebView>(R.id.webview).url?.startsWith(H5Urls.h5BaseUrl) == true) {
            requireView().findViewById<WVJBWebView>(R.id.webview).callHandler("clickBack", null, BackClickCallback)
            true
        } else {
            false
        }
    }

    /**
     * Only the string "0" from the page posts true on the "back_dialog" bus; any other reply, or
     * null, does nothing.
     */
    object BackClickCallback : WVJBWebView.WVJBResponseCallback<Any> {
        override fun onResult(data: Any?) {
            if (data == "0") {
                LiveEventBus.get("back_dialog", Boolean::class.java).post(true)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The web view is detached from its parent before its history and cache, including disk
        // files, are cleared and it is destroyed.
        view?.findViewById<WVJBWebView>(R.id.webview)?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
            it.clearHistory()
            it.clearCache(true)
            it.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<WVJBWebView>(R.id.webview).onPause()
        WVJBWebViewHelper.stopBackgroundMusic(requireView().findViewById<WVJBWebView>(R.id.webview))
        MobclickAgent.onPageEnd(H5TabFragment::class.java.simpleName)
        // The game name is the last path segment, or the "game" query parameter when that segment
        // is null or empty. For example, .../play/abc gives "abc", while .../?game=xyz gives
        // "xyz". Parse or routing failures are swallowed so the pause still completes.
        try {
            val uri = Uri.parse(url)
            var game = uri.lastPathSegment
            if (null == game || game.isEmpty()) {
                game = uri.getQueryParameter("game")
            }
            if (null != game) {
                PageRouter.onGamePause(game)
            }
        } catch (e: Throwable) {

        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WVJBWebView>(R.id.webview).onResume()
        WVJBWebViewHelper.startBackgroundMusic(requireView().findViewById<WVJBWebView>(R.id.webview))
        MobclickAgent.onPageStart(H5TabFragment::class.java.simpleName)
        // Uses the same game-name rule as onPause, so resume and pause reach PageRouter with the
        // same name.
        try {
            val uri = Uri.parse(url)
            var game = uri.lastPathSegment
            if (null == game || game.isEmpty()) {
                game = uri.getQueryParameter("game")
            }
            if (null != game) {
                PageRouter.onGameResume(game)
            }
        } catch (e: Throwable) {

        }
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // Any emission on this bus reloads the page, whatever its value.
        BooleanEventBus.observe(this, Observer {
            showLoading()
        })
        if (showToolbar) {
            requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { router.back() }
            requireView().findViewById<Toolbar>(R.id.toolbar)?.visibility = View.VISIBLE;
            if (!title.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.name_toolbar).text = title

            } else {
                // Falls back to a fixed title whenever title is null or empty.
                requireView().findViewById<TextView>(R.id.name_toolbar).text = "提示"
            }
        }

        WxBindStateLiveData.observe(this, Observer<UserInfoEntity> {
            // Acts only while this fragment is resumed. errorCode 0 reloads the page and confirms
            // the binding. Any other errorCode shows its message, but only while the router's
            // current path is "/module_task/page".
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode != null && it.errorCode == 0) {
                    showLoading()
                    showToast("绑定微信成功！")
                } else {
                    if (router.currentPath() == "/module_task/page") {
                        showToast(it.errorMessage)
                    }
                }
            }
        })

        ShoesReawrdLiveData.observe(this, Observer<ShoesRewardEntity?> {
            if (null != it && it.success) {
                showShoesReward(it)
                CoinInfoLiveData.refresh()
            }
            // Resetting to null after each non-null value means a reward is handled only once. The
            // null that follows passes both checks without doing anything.
            if (null != it) {
                ShoesReawrdLiveData.postValue(null)
            }
        })

        val h5BaseBundle = arguments
        // Settings and the chrome client are applied before loadH5Url is called.
        initWebView()
        WVJBWebViewHelper.loadH5Url(requireView().findViewById<WVJBWebView>(R.id.webview), url ?: "", h5BaseBundle)
        if (h5BaseBundle != null && h5BaseBundle.getBoolean("no_bar", false)) {
            requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
        }
        WVJBWebViewHelper.registerJsHandlers(this, requireView().findViewById<WVJBWebView>(R.id.webview), requireView().findViewById<CoordinatorLayout>(R.id.root_view), object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            // Only main-frame failures switch to the error panel; failed sub-resources are
            // ignored. The legacy overload below shows the panel on every call.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                if (request?.isForMainFrame == true) {
                    showNetError()
                }
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                showNetError()
            }
        })

        // When url is empty or null, the "url" entry of the arguments Bundle is used for the ad
        // instead; no ad is shown if both are empty.
        val adUrl: String? = if (TextUtils.isEmpty(url)) {
            h5BaseBundle?.getString("url")
        } else {
            url
        }
        if (!adUrl.isNullOrEmpty()) {
            WVJBWebViewHelper.showAd(adUrl, this, requireView().findViewById<CoordinatorLayout>(R.id.root_view))
        }

        setupNetErrorRetry()

    }

}
