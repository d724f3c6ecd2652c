/*
 * Hosts a Tencent X5 WebView page, reached through an ARouter route, and keeps the web view, an
 * error panel and a progress bar in step. onFirstLoad subscribes to event and LiveData sources,
 * sets up the web view through RRX5WebViewHelper and starts the load. Load errors hide the web
 * view behind the error panel. Retrying reloads, and ProgressChromeClient shows the web view again
 * once progress reaches 100. onResume and onPause resume or pause the web view and report page
 * start or end to analytics and PageRouter.
 */
package com.weldeza.module.task.component

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.base.common.util.DialogPool
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.task.R
import component.ShoesAdditionDialog
import data.ShoesRewardEntity
import lib.base.app.util.DialogPoolHolder
import app.network.H5Urls
import app.support.NetworkUtils
import kotlinx.android.synthetic.main.fragment_x5webviewpage.*
import livedata.CoinInfoLiveData
import livedata.ShoesReawrdLiveData
import livedata.WxBindStateLiveData
import app.event.BooleanEventBus
import navigation.PageRouter
import kotlin.jvm.JvmField

@Route(path = "/module_task/x5page")
class X5WebViewPageFragment : BaseFragment() {

    /**
     * Set by the ARouter injector. When empty, onFirstLoad falls back to the "url" argument.
     */
    @JvmField
    @Autowired
    var url: String = ""

    @JvmField
    @Autowired
    var showToolbar: Boolean = false

    @JvmField
    @Autowired
    var title: String = ""

    /**
     * Only results carrying this code are handled in onRequestPermissionsResult.
     */
    private val permissionRequestCode = 0x0001

    /**
     * One dialog instance is reused for every reward, so showShoesReward must dismiss it before
     * enqueuing it again.
     */
    var additionDialog = ShoesAdditionDialog.newInstance()

    /**
     * A tap on the error panel reloads only when a network is connected; otherwise it only shows a
     * toast.
     */
    private fun bindNetErrorRetry() {
        clNetError.setOnClickListener {
            if (NetworkUtils.isNetworkConnected()) {
                startLoading()
            } else {
                showToastRes(R.string.tip_net_error)
            }
        }
    }

    /**
     * Returns before touching the web view when the fragment is not attached to a context.
     */
    private fun initWebView() {
        if (context == null) {
            return
        }
        RRX5WebViewHelper.setupWebView(this, x5webview, ProgressChromeClient())
        x5webview.settings.run {
            allowFileAccess = true
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    /**
     * The web view stays hidden until ProgressChromeClient sees a finished load while this panel
     * is gone.
     */
    private fun showNetError() {
        clNetError.visibility = View.VISIBLE
        x5webview.visibility = View.GONE
    }

    /**
     * Any exception while updating or enqueuing the dialog is swallowed, so the reward is then not
     * shown.
     */
    private fun showShoesReward(shoesReward: ShoesRewardEntity) {
        try {
            if (additionDialog.isAdded) {
                additionDialog.dismissAllowingStateLoss()
            }
            additionDialog.setAmount(shoesReward.amount)
            additionDialog.setLevel(shoesReward.level)
            additionDialog.setImg(shoesReward.img)
            // Uses the fragment manager of BaseActivity.activity rather than this fragment's, with
            // tag "shoesAddition" and priority 1 in the "main" pool.
            DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(
                    additionDialog,
                    "shoesAddition",
                    BaseActivity.activity.supportFragmentManager,
                    1
            ))
        } catch (e: Throwable) {
        }
    }

    /**
     * Leaves the web view's visibility unchanged; ProgressChromeClient reveals it when the reload
     * reaches 100.
     */
    private fun startLoading() {
        clNetError.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
        RRX5WebViewHelper.reloadWebView(x5webview)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_x5webviewpage, container, false)
        return view
    }

    /**
     * Detaches the web view from its parent before clearing history and cache and destroying it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (x5webview != null) {
            if (x5webview.parent != null) {
                (x5webview.parent as ViewGroup).removeView(x5webview)
            }
            x5webview.clearHistory()
            x5webview.clearCache(true)
            x5webview.destroy()
        }
    }

    override fun onPause() {
        super.onPause()
        x5webview.onPause()
        x5webview.pauseTimers()
        RRX5WebViewHelper.stopMusic(x5webview)
        MobclickAgent.onPageEnd(X5WebViewPageFragment::class.java.simpleName)
        try {
            val parsed = Uri.parse(url)
            val path = if (parsed.lastPathSegment.isNullOrEmpty()) parsed.getQueryParameter("game") else parsed.lastPathSegment
            if (path != null) {
                PageRouter.replacePage(path)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Only the count of requested permissions is shown, not whether they were granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != permissionRequestCode) {
            return
        }
        showToast(permissions.size.toString())
    }

    /**
     * Mirrors onPause and opens the same derived page name that onPause replaces.
     */
    override fun onResume() {
        super.onResume()
        x5webview.onResume()
        x5webview.resumeTimers()
        RRX5WebViewHelper.startMusic(x5webview)
        MobclickAgent.onPageStart(X5WebViewPageFragment::class.java.simpleName)
        try {
            val parsed = Uri.parse(url)
            val path = if (parsed.lastPathSegment.isNullOrEmpty()) parsed.getQueryParameter("game") else parsed.lastPathSegment
            if (path != null) {
                PageRouter.openPage(path)
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Returns true when it has consumed the back press. With the error panel showing, it navigates
     * back directly.
     */
    override fun shouldLoadOnce(): Boolean {
        if (clNetError.visibility == View.VISIBLE) {
            router.goBack()
            return true
        }

        // On our own H5 pages the page decides via JS whether back leaves the fragment
        if (x5webview.url != null && x5webview.url.startsWith(H5Urls.h5BaseUrl)) {
            // The answer arrives asynchronously. The fragment leaves only if the page replies "0".
            // True is returned at once, so any other reply keeps the user on the page.
            x5webview.callHandler("clickBack", null, object : ZmX5WebView.JsCallback<Any>() {
                override fun onResult(data: Any) {
                    data.toString()
                    if (data == "0") {
                        router.goBack()
                    }
                }
            })
            return true
        }

        return false;
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // Any value posted on this bus triggers a reload.
        BooleanEventBus.observe(this, Observer {
            startLoading()
        })

        if (showToolbar) {
            toolbar?.setNavigationOnClickListener {
                router.goBack()
            }
            toolbar?.isVisible = true

            // An empty title falls back to a fixed placeholder text.
            if (title.length > 0) {
                name_toolbar.text = title
            } else {
                name_toolbar.text = "提示"
            }
        }

        // Ignored unless the fragment is resumed. On failure, the message is shown only when the
        // router's current path is "/module_task/page".
        WxBindStateLiveData.observe(this, Observer {
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                if (it.errorCode == 0) {
                    startLoading()
                    showToast("绑定微信成功！")
                } else {
                    if (router.currentPath() == "/module_task/page") {
                        showToast(it.errorMessage)
                    }
                }

            }
        })

        // After a non-null value is handled it is reset to null, so it is not handled again. The
        // null check keeps that reset from posting itself in a loop.
        ShoesReawrdLiveData.observe(this, Observer {
            if (null != it && it.success) {
                showShoesReward(it)
                CoinInfoLiveData.refresh()
            }
            if (null != it) {
                ShoesReawrdLiveData.postValue(null)
            }
        })

        val arguments = arguments
        initWebView()
        RRX5WebViewHelper.loadH5PageDefaults(x5webview, url, arguments)
        // A true "no_bar" argument hides the whole app bar, even when showToolbar made the toolbar
        // visible.
        if (arguments != null && arguments.getBoolean("no_bar")) {
            app_bar.visibility = View.GONE
        }
        // Both onReceivedError overloads route to showNetError, so either callback style switches
        // to the error panel.
        RRX5WebViewHelper.registerHandlers(this, x5webview, root_view, object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                showNetError()
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                showNetError()
            }
        })
        // Empty url falls back to the "url" argument. showAd runs only if either one yields a
        // non-empty string.
        var loadUrl = if (TextUtils.isEmpty(url)) {
            arguments?.getString("url");
        } else {
            url;
        }
        if (!loadUrl.isNullOrEmpty()) {
            RRX5WebViewHelper.showAd(loadUrl, this, root_view);
        }
        // Bound last, after the first load has started, so a retry always reloads the page already
        // set up above.
        bindNetErrorRetry()
    }


    /**
     * At 100 it hides the progress bar and reveals the web view, but only if the web view is
     * hidden and the error panel is gone. For example, after showNetError and a retry,
     * startLoading hides the panel and the finished load brings the page back.
     */
    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                progressView?.visibility = View.GONE
            } else {
                progressView?.setProgress(newProgress)
            }
            if (x5webview != null && (x5webview.visibility == View.GONE && clNetError.visibility == View.GONE &&  newProgress == 100)) {
                x5webview.visibility = View.VISIBLE;
            }
            super.onProgressChanged(view, newProgress)
        }
    }
}
