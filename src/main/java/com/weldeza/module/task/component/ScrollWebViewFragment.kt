/*
 * Hosts a routed H5 page inside a bridge-enabled WebView, with an optional toolbar, a
 * network-error panel with tap-to-retry, a loading progress bar and an ad slot that page script
 * can show or hide. Route arguments fill url, showToolbar and title, and onFirstLoad then wires
 * the observers, loads the page and registers the JS handlers. Every view lookup goes through
 * requireView, so these methods expect the inflated layout to be present. onResume and onPause
 * pair the webview, ad and background-music lifecycle with analytics page timing and PageRouter
 * calls keyed from the url. Back presses reach shouldLoadOnce, which may ask the page before
 * leaving.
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
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.base.common.util.ScreenUtils
import com.google.android.material.appbar.AppBarLayout
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.task.R

import component.ShoesAdditionDialog

import data.ShoesRewardEntity

import lib.base.common.log.Logger

import app.network.H5Urls

import kotlin.jvm.JvmField

import navigation.PageRouter

import livedata.CoinInfoLiveData
import livedata.ShoesReawrdLiveData
import livedata.WxBindStateLiveData

import app.event.BooleanEventBus

import org.json.JSONObject

import ads.core.AdManager
import ads.core.AdView
import ads.core.AdResult

import wendu.webviewjavascriptbridge.WVJBWebView

import app.support.NetworkUtils

@Route(path = "/module_task/scrollpage")
class ScrollWebViewFragment : BaseFragment() {

    /**
     * Request code matched in onRequestPermissionsResult; any other code falls through the when
     * with no action.
     */
    private val permissionRequestCode = 1

    /**
     * Filled from the route's "url" argument; onFirstLoad loads it and also decides from it
     * whether to show an ad.
     */
    @JvmField
    @Autowired
    var url: String = ""

    @JvmField
    @Autowired(name = "show_toolbar")
    var showToolbar: Boolean = false

    @JvmField
    @Autowired
    var title: String = ""

    /**
     * Handle to the ad shown in frame_adweb. It stays null until an ad load in showAdWeb succeeds,
     * and while it is null showAdWeb keeps requesting one.
     */
    private var webHelper: AdView? = null


    /**
     * One dialog instance is reused for every shoes reward; showShoesReward dismisses it first if
     * it is still attached, then refills and re-shows it.
     */
    var shoesDialog = ShoesAdditionDialog.newInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webviewpage, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releasing the ad and clearing the handle means the null-safe pause and resume calls no
        // longer reach it.
        webHelper?.destroy()
        webHelper = null
        // looked up once: once removed from its parent, the view can't be found again
        val webview = requireView().findViewById<WVJBWebView>(R.id.webview)
        // WebView is detached from its parent before destroy, as the platform expects a destroyed
        // WebView to be out of the view hierarchy.
        if (requireView().findViewById<WVJBWebView>(R.id.webview) != null) {

            if (requireView().findViewById<WVJBWebView>(R.id.webview).parent != null) {
                val mWebViewParent = requireView().findViewById<WVJBWebView>(R.id.webview).parent as ViewGroup
                mWebViewParent.removeView(requireView().findViewById<WVJBWebView>(R.id.webview))
            }
            webview.clearHistory()
            // Passing true also clears the disk cache, not just memory.
            webview.clearCache(true)
            webview.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<WVJBWebView>(R.id.webview).onPause()
        webHelper?.pause()
        WVJBWebViewHelper.stopBackgroundMusic(requireView().findViewById(R.id.webview))
        // Ends analytics timing under the same class-name key that onResume starts.
        MobclickAgent.onPageEnd(ScrollWebViewFragment::class.java.simpleName)
        runCatching {
            val uri = Uri.parse(url)
            val lastPath = uri.lastPathSegment
            if (lastPath != null && lastPath.isNotEmpty()) {
                PageRouter.replacePage(lastPath)
            } else {
                uri.getQueryParameter("game")?.run {
                    PageRouter.replacePage(this)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> {
                showToast(permissions.size.toString())

            }
        }
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<WVJBWebView>(R.id.webview).onResume()
        webHelper?.resume()
        WVJBWebViewHelper.startBackgroundMusic(requireView().findViewById(R.id.webview))
        MobclickAgent.onPageStart(ScrollWebViewFragment::class.java.simpleName)
        // Mirrors onPause, opening the same key that onPause replaces.
        runCatching {
            val uri = Uri.parse(url)
            val lastPath = uri.lastPathSegment
            if (lastPath != null && lastPath.isNotEmpty()) {
                PageRouter.openPage(lastPath)
            } else {
                uri.getQueryParameter("game")?.run {
                    PageRouter.openPage(this)
                }
            }
        }
    }

    /**
     * Returns true when this fragment consumes the back press. If the error panel is showing, it
     * pops the route. For pages under H5Urls.h5BaseUrl, it asks the page and returns true at once.
     * For any other URL, it returns false so the caller handles back.
     */
    override fun shouldLoadOnce(): Boolean {
        if (requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.VISIBLE) {
            router.back()
            return true
        }
        return if (requireView().findViewById<WVJBWebView>(R.id.webview).url != null &&
                requireView().findViewById<WVJBWebView>(R.id.webview).url!!.contains(H5Urls.h5BaseUrl)) {
            // Asynchronous: the route is popped only if the page replies "0"; any other reply
            // leaves the page open.
            requireView().findViewById<WVJBWebView>(R.id.webview).callHandler("clickBack",null, object:WVJBWebView.WVJBResponseCallback<Any?>{
                override fun onResult(data: Any?) {
                    data.toString()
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

    /**
     * Tapping the error panel retries only when a connection is reported; otherwise it only shows
     * a toast.
     */
    private fun setupNetErrorRetry() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).setOnClickListener {
            if (NetworkUtils.isConnected()) {
                reloadWebPage()
            } else {
                showToastRes(R.string.tip_net_error)
            }
        }
    }

    /**
     * The webview stays GONE after this, and ProgressChromeClient restores it once loading reaches
     * 100 with the error panel still hidden.
     */
    private fun reloadWebPage() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.GONE
        requireView().findViewById<ProgressView>(R.id.progressView)?.visibility = View.VISIBLE
        WVJBWebViewHelper.reloadWebView(requireView().findViewById(R.id.webview))
    }

    /**
     * Returns before touching settings when the fragment has no context. The chrome client
     * installed here drives the progress bar.
     */
    private fun setupWebView() {
        if (context == null) {
            return
        }
        val webChromeClient = ProgressChromeClient()
        WVJBWebViewHelper.attachChromeClient(this, requireView().findViewById(R.id.webview), webChromeClient)
        requireView().findViewById<WVJBWebView>(R.id.webview).settings.apply {
            allowFileAccess = true
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    /**
     * Hides the webview as well, so a later successful reload depends on ProgressChromeClient to
     * make it visible again.
     */
    private fun showNetError() {
        requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility = View.VISIBLE
        requireView().findViewById<WVJBWebView>(R.id.webview).visibility = View.GONE
    }

    /**
     * runCatching swallows any failure from dismissing or showing. The dialog is shown on
     * BaseActivity.activity's fragment manager, not this fragment's.
     */
    private fun showShoesReward(shoesReward: ShoesRewardEntity) {
        runCatching {
            if (shoesDialog != null && shoesDialog.isAdded) {
                shoesDialog.dismissAllowingStateLoss()
            }
            shoesDialog.setAmount(shoesReward.amount)
            shoesDialog.setLevel(shoesReward.level)
            shoesDialog.setImg(shoesReward.img)
            shoesDialog.show(BaseActivity.activity.supportFragmentManager, "shoesAddition")
        }

    }

    override fun onFirstLoad() {
        super.onFirstLoad()

        // Any event on BooleanEventBus triggers a reload; the value itself is ignored.
        BooleanEventBus.observe(this, Observer {
            reloadWebPage()
        })

        if (showToolbar) {
            //显示toolbar
            requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener {
                router.back()
            }
            requireView().findViewById<Toolbar>(R.id.toolbar)?.isVisible = true

            // An empty title falls back to a fixed default string.
            if (title.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.name_toolbar).text = title
            } else {
                requireView().findViewById<TextView>(R.id.name_toolbar).text = "提示"
            }


        }

        // Acts only while resumed. A null or nonzero errorCode is a failure, toasted only when the
        // current route is "/module_task/page". errorCode 0 reloads the page and toasts success.
        WxBindStateLiveData.liveData.observe(this, Observer { result ->
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (result.errorCode == null || result.errorCode != 0) {
                    if(router.currentPath() == "/module_task/page") {
                        showToast((result.errorMessage))
                    }
                } else {
                    reloadWebPage()
                    showToast("绑定微信成功！")
                }
            }
        })


        // A null value does nothing. Only a successful reward shows the dialog and refreshes the
        // coin info.
        ShoesReawrdLiveData.liveData.observe(this, Observer<ShoesRewardEntity?> { result ->
            if (result != null && result.success) {
                showShoesReward(result)
                CoinInfoLiveData.liveData.refresh()
            }

            if (result != null) {
                // Posting null after any non-null value consumes it, so a later observer does not
                // replay the same reward.
                ShoesReawrdLiveData.liveData.postValue(null)
            }
        })

        val bundle = arguments
        // Settings and the chrome client are applied before loadH5Url, so the first load already
        // reports progress.
        setupWebView()
        WVJBWebViewHelper.loadH5Url(requireView().findViewById(R.id.webview), url, bundle)

        // "no_bar" hides the whole app bar regardless of showToolbar.
        if (bundle != null && bundle.getBoolean("no_bar", false)) {
            requireView().findViewById<AppBarLayout>(R.id.app_bar).visibility = View.GONE
        }

        // Both error callbacks show the error panel; the deprecated overload covers older WebView
        // implementations.
        val webErrorViewClient: WebViewClient = object : WebViewClient() {

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                showNetError()
            }

            @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                showNetError()
            }
        }
        WVJBWebViewHelper.registerJsHandlers(this, requireView().findViewById(R.id.webview), requireView().findViewById(R.id.root_view), webErrorViewClient)
        // This local shadows the field, and an ad is requested only when it is non-empty.
        var url = if(TextUtils.isEmpty(this.url)) bundle?.getString("url") else this.url
        if (!url.isNullOrEmpty()) {
            WVJBWebViewHelper.showAd(url, this, requireView().findViewById(R.id.root_view))
        }

        setupNetErrorRetry()

        registerHideAdHandler()
    }

    /**
     * The page calls "hideWebAdShow" with JSON such as {"isShow":0} to show the ad slot or
     * {"isShow":1} to hide it. A missing key or any other value changes nothing, and the callback
     * is never answered.
     */
    private fun registerHideAdHandler() {
        requireView().findViewById<WVJBWebView>(R.id.webview).registerHandler("hideWebAdShow",
            WVJBWebView.WVJBHandler<Any, Any> { data, callback ->
            val jsonObject = JSONObject(data.toString())
            if (jsonObject.has("isShow")) {
                val isShow = jsonObject.getInt("isShow")
                if (isShow == 0) {
                    showAdWeb()
                } else if (isShow == 1) {
                    hideAdWeb()
                }
            }
            Logger.tag("HideWebAdShowTag").log("jsonObject=$jsonObject")
        })
    }


    /**
     * With the slot hidden, the webview is stretched to the full screen height from ScreenUtils.
     */
    private fun hideAdWeb() {
        requireView().findViewById<FrameLayout>(R.id.frame_adweb).setVisibility(View.GONE)
        val params = requireView().findViewById<WVJBWebView>(R.id.webview).layoutParams
        params.height = ScreenUtils.screenHeight
        requireView().findViewById<WVJBWebView>(R.id.webview).setLayoutParams(params)
    }

    private fun showAdWeb() {
        requireView().findViewById<FrameLayout>(R.id.frame_adweb).setVisibility(View.VISIBLE)
        // Resets the webview to match-parent width and wrap-content height, leaving room for the
        // ad slot beside it.
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        requireView().findViewById<WVJBWebView>(R.id.webview).setLayoutParams(lp)
        //展示广告
        if (webHelper == null) {
            // Loads an ad only when there is no handle yet. The handle is set only from a
            // successful result, so failures leave it null for the next request.
            AdManager.loadAd("app_jingcai_dialog4")?.observe(this, Observer<AdResult?> {
                if (it != null && it.isSuccess()) {
                    webHelper = AdManager.showAd(it, requireView().findViewById(R.id.frame_adweb))
                }
            })
        }
    }


    /**
     * Advances the progress bar and hides it at 100. At 100 it also makes a hidden webview
     * visible, but only when the error panel is also hidden, which completes a reload.
     */
    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                requireView().findViewById<ProgressView>(R.id.progressView)?.visibility =
                    View.GONE

            } else {
                requireView().findViewById<ProgressView>(R.id.progressView)?.setProgress(
                    newProgress)
            }
            if (requireView().findViewById<WVJBWebView>(R.id.webview) != null && requireView().findViewById<WVJBWebView>(R.id.webview).visibility == View.GONE
                && requireView().findViewById<ConstraintLayout>(R.id.clNetError).visibility == View.GONE && newProgress == 100) {
                requireView().findViewById<WVJBWebView>(R.id.webview).visibility = View.VISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }
    }
}
