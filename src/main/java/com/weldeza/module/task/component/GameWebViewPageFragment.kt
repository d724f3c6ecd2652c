/*
 * Shows a routed web page inside a tab in a bridge-enabled WebView, with a progress bar, an ad
 * container, file-chooser results and event-bus refreshes wired in. On first load it sets up the
 * WebView, decides from the url's query parameters whether music is enabled, loads the page and
 * registers bridge handlers through GameWVJBWebViewHelper. Lifecycle and visibility callbacks
 * pause or resume the WebView and call applyMusicToggle with 1 (play) or 0 (stop). The helper's
 * shared musicEnabled flag is set on load and visibility changes and cleared when the view is
 * destroyed, which also tears the WebView down.
 */
package com.weldeza.module.task.component

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.TabFragment
import com.base.common.util.ScreenUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.task.R
import lib.base.ad.helper.AdContainerHelper
import app.sdk.EventReporter
import lib.base.common.router.AdPresenter
import app.event.BooleanEventBus
import kotlin.jvm.JvmField
import utils.webview.getQueryParam as getUrlParam
import listener.Refreshable
import listener.VisibilityAware
import wendu.webviewjavascriptbridge.WVJBWebView

@Route(path = "/module_task/game")
class GameWebViewPageFragment : TabFragment(), VisibilityAware, Refreshable {

    @JvmField
    @Autowired
    var url: String = ""

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the progress bar is hidden instead of updated; any lower value is passed to
            // the bar as its progress.
            if (newProgress == 100) {
                getCachedView(R.id.progressView)?.apply { this.visibility = View.GONE }
            } else {
                (getCachedView(R.id.progressView) as ProgressView?)?.setProgress(newProgress)
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_game, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        GameWVJBWebViewHelper.musicEnabled = false
        // The WebView is detached from its parent before its history and cache are cleared and it
        // is destroyed, because destroy expects a view that is no longer attached.
        if (getCachedView(R.id.webview) as WVJBWebView? != null) {
            if ((getCachedView(R.id.webview) as WVJBWebView).parent != null) {
                ((getCachedView(R.id.webview) as WVJBWebView).parent as ViewGroup).removeView(
                    getCachedView(
                        R.id.webview
                    ) as WVJBWebView
                )
            }
            (getCachedView(R.id.webview) as WVJBWebView).clearHistory()
            (getCachedView(R.id.webview) as WVJBWebView).clearCache(true)
            (getCachedView(R.id.webview) as WVJBWebView).destroy()
        }
        // Posts true on the "update_caige" channel once the page is gone, so listeners can react
        // to the page closing.
        LiveEventBus.get("update_caige", Boolean::class.java).post(true)
        // Empties the view cache so later getCachedView calls cannot return views from the
        // destroyed hierarchy.
        clearViewCache()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
        super.onActivityResult(requestCode, resultCode, data).also {
            // Runs after super and receives every result, so a file chooser the page opened can
            // get the picked file.
            GameWVJBWebViewHelper.handleFileChooserResult(requestCode, resultCode, data)
        }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(GameWebViewPageFragment::class.java.simpleName)
        (getCachedView(R.id.webview) as WVJBWebView).onPause()
        (getCachedView(R.id.webview) as WVJBWebView?)?.let { GameWVJBWebViewHelper.applyMusicToggle(it, 0) }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(GameWebViewPageFragment::class.java.simpleName)
        (getCachedView(R.id.webview) as WVJBWebView).onResume()
        // Music restarts only if the current fragment is this page or a class whose name contains
        // "MainFragment"; otherwise the WebView resumes silent.
        if (AdPresenter.currentFragment() is GameWebViewPageFragment ||
            AdPresenter.currentFragment()?.javaClass?.name?.contains("MainFragment") == true
        ) {
            (getCachedView(R.id.webview) as WVJBWebView?)?.let { GameWVJBWebViewHelper.applyMusicToggle(it, 1) }
        }
    }

    private fun initWebView() {
        if (context == null) return
        (getCachedView(R.id.webview) as WVJBWebView).apply {
            // The helper installs the chrome client, and ProgressChromeClient is what drives
            // progressView.
            GameWVJBWebViewHelper.setChromeClient(this@GameWebViewPageFragment, this, ProgressChromeClient())
        }
        (getCachedView(R.id.webview) as WVJBWebView).settings.apply {
            allowFileAccess = true
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        AdContainerHelper.setup(getCachedView(R.id.frame_ad) as FrameLayout?, ScreenUtils.dpToPx(6f).toInt())
        // Any Boolean posted while this fragment's lifecycle is active reloads the page; the
        // posted value is ignored.
        BooleanEventBus.observe(this, Observer<Boolean> { refresh() })
        val args = arguments
        initWebView()
        // For example, a url with unpreload=1 turns music on, and so does a url whose hideback is
        // not "1". With hideback=1 and no unpreload=1, the flag is left unchanged.
        if (getUrlParam(url, "unpreload") == "1" || getUrlParam(url, "hideback") != "1") {
            GameWVJBWebViewHelper.musicEnabled = true
        }
        // initWebView runs before this call so that the chrome client and settings already apply
        // to the first load.
        GameWVJBWebViewHelper.loadH5UrlDefault(getCachedView(R.id.webview) as WVJBWebView, url, args)
        GameWVJBWebViewHelper.registerHandlers(
            this,
            getCachedView(R.id.webview) as WVJBWebView,
            getCachedView(R.id.root_view) as RelativeLayout,
            getCachedView(R.id.body_dialog) as ConstraintLayout?,
            getCachedView(R.id.frame_ad) as FrameLayout?
        )

    }


    /**
     * tab切换显示 未播放->开始播放
     */
    override fun onVisible() {
        super.onVisible()
        (getCachedView(R.id.webview) as WVJBWebView?)?.let { GameWVJBWebViewHelper.applyMusicToggle(it, 1) }
    }

    override fun onInvisible() {
        super.onInvisible()
        (getCachedView(R.id.webview) as WVJBWebView?)?.let { GameWVJBWebViewHelper.applyMusicToggle(it, 0) }
    }

    override fun getPageName() = "ca_page"

    override fun onVisibilityChanged(isShow: Boolean) {
        if (isShow) {
            // Unlike onVisible, this also sets the shared music flag and reports "hd_s" each time
            // the page is shown.
            GameWVJBWebViewHelper.musicEnabled = true
            (getCachedView(R.id.webview) as WVJBWebView?)?.let { GameWVJBWebViewHelper.applyMusicToggle(it, 1) }
            EventReporter.reportHd("hd_s")
        } else {
            GameWVJBWebViewHelper.musicEnabled = false
        }
    }

    override fun refresh() {
        (getCachedView(R.id.webview) as WVJBWebView?)?.let {
            // History is cleared first so that back navigation cannot return to pages from before
            // the reload.
            it.clearHistory()
            it.reload()
        }
    }

}
