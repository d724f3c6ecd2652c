/*
 * Hosts a web page inside a fragment and exposes named native handlers that the page's script
 * calls through the JavaScript bridge, each answering through a callback. The start address comes
 * from the injected "url" field or, if that is empty, from the fragment arguments, and gets a
 * goindex flag appended before loading. The page can store and read preference values, copy text,
 * queue a dialog, refresh balances, open other routes and ask for device details, and most
 * handlers answer "1" or "0". Back presses on pages under the H5 base address go to the page
 * first, and the web view follows the fragment's pause, resume and view teardown.
 */
package com.weldeza.rr.module.mine.webview

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseApplication
import com.base.common.BaseFragment
import com.base.common.Custom
import com.base.common.util.DialogPool
import com.weldeza.rr.module.mine.R
import component.ExchangeDialog
import configs.Constants
import configs.getKuePrefs
import lib.base.common.router.AdPresenter as Presenter
import lib.base.app.util.DialogPoolHolder
import app.network.H5Urls
import kotlin.jvm.JvmField
import kotlinx.android.synthetic.main.fragment_mine_webview.*
import org.json.JSONException
import org.json.JSONObject
import service.IQueryBalanceService
import wendu.webviewjavascriptbridge.WVJBWebView

@Route(path = "/module_mine/browser")
class MineWebViewFragment : BaseFragment() {
    /**
     * Filled from the route's "url" parameter and, when non-empty, preferred over the "url" entry
     * in the plain fragment arguments.
     */
    @JvmField
    @Autowired(name = "url")
    var startUrl = ""

    /**
     * Injected by the router under this path and used only when the page calls updateBalance.
     */
    @Autowired(name = "/balance/service")
    lateinit var queryBalanceService: IQueryBalanceService

    @JvmField
    @Autowired(name = "st")
    var sourceTag = "555"

    /**
     * Appends the flag unless it is already present, using "&" when the address already has a
     * query. For example "page" becomes "page?goindex=true", "page?id=3" becomes
     * "page?id=3&goindex=true", and "page?goindex=true" is returned unchanged. Both checks need
     * the match past the first character, so a "?" at index 0 counts as absent.
     */
    private fun appendGoIndex(url: String): String {
        if (url.indexOf("goindex=true") > 0) {
            return url
        }
        return url + if (url.indexOf("?") > 0) "&goindex=true" else "?goindex=true"
    }

    private fun initWebView() {
        // Without a context the fragment is detached, so setup is skipped entirely.
        context ?: return
        // Drives the progress bar, which is hidden once loading reaches 100.
        webview.setWebChromeClient(ProgressChromeClient())
        webview.settings.apply {
            allowFileAccess = true
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    private fun registerJsHandlers() {
        app.mine.support.PayBridge.register(webview)
        // Lets the page close this screen through the router; the callback is never answered.
        webview.registerHandler("goBack", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
                router.goBack()
            }
        })

        webview.registerHandler("setValue", SetValueHandler)
        webview.registerHandler("getValue", GetValueHandler)
        webview.registerHandler("showDialog", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
                // A missing context or data that is not valid JSON makes the page get 0, an Int,
                // not the "0" string the other handlers send.
                context ?: return callback.onResult(0)
                val dataJSon = data.toString()
                val jsonObj = try { JSONObject(dataJSon) } catch (e: JSONException) { return callback.onResult(0) }
                // Either HTML part may be left out and then defaults to an empty string.
                val headerHtml = if (jsonObj.has("headerHtml")) jsonObj.getString("headerHtml") else ""
                val footerHtml = if (jsonObj.has("footerHtml")) jsonObj.getString("footerHtml") else ""

                activity?.supportFragmentManager?.let {
                    val dialog = ExchangeDialog.newInstance()
                    dialog.setHeaderHtml(headerHtml)
                    dialog.setFooterHtml(footerHtml)

                    // The dialog is queued on the shared "main" pool under the tag "exchange" with
                    // priority 1, so it shows when the pool allows rather than at once.
                    fragmentManager?.let {
                        DialogPoolHolder.getPool("main")
                            .enqueue(DialogPool.PriorityDialog(dialog, "exchange", it, 1))
                    }

                    callback.onResult(1)
                }
            }
        })

        webview.registerHandler("saveFreeAdTicketTimestamp", SaveTicketTimestampHandler)

        webview.registerHandler("pushUri", PushUriHandler)

        webview.registerHandler("updateBalance", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    val dataJSon = data!!.toString()
                    val jsonObj = JSONObject(dataJSon)
                    // Only the presence of the key is checked; its value is ignored and the
                    // service fetches the pending balance itself.
                    if (jsonObj.has("balance")) {
                        queryBalanceService.getPendingBalance()
                        callback.onResult("1")
                    } else {
                        callback.onResult("0")
                    }
                } catch (th: Throwable) {
                    th.printStackTrace()
                    callback.onResult("0")
                }
            }
        })

        webview.registerHandler("copyText", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    val json = JSONObject(data.toString())
                    // With no "text" key the chain yields null and the page gets "0".
                    json.takeIf { it.has("text") }?.apply {
                        val text = getString("text")
                        val clipboardManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The label comes from app settings, and a toast confirms the copy before
                        // "1" is sent.
                        val mClipData = ClipData.newPlainText(Constants.appSettings.getClipLabel(), text)
                        clipboardManager.setPrimaryClip(mClipData)
                        showToast("复制成功")
                        callback.onResult("1")
                    } ?: callback.onResult("0")
                } catch (th: Exception) {
                    callback.onResult("0")
                }
            }
        })

        webview.registerHandler("checkLogin", CheckLoginHandler)

        webview.registerHandler("refreshAndClear", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    // Reloads first and then clears the back history, so the reloaded page becomes
                    // the only entry to go back to.
                    webview.reload()
                    webview.clearHistory()

                    callback.onResult("1")
                } catch (th: Exception) {
                    callback.onResult("0")
                }
            }
        })

        webview.registerHandler("requestPermissions", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
                try {
                    if (activity != null) {
                        // Asks for phone-state access with request code 5 only when it is not yet
                        // granted. The page gets "1" in both cases, so the reply does not tell
                        // whether access was granted.
                        if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_PHONE_STATE)
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                activity!!, arrayOf(Manifest.permission.READ_PHONE_STATE), 5
                            )
                        }

                        callback.onResult("1")
                    }

                } catch (th: Exception) {
                    callback.onResult("0")
                }
            }
        })

        webview.registerHandler("getEquipmentInformation", object : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
                // Device details go only to pages whose current address starts with the H5 base
                // address; any other page gets "0".
                if (webview.url?.startsWith(H5Urls.h5BaseUrl) == true) {
                    EquipmentInfoHandler.handler(data, callback)
                } else {
                    callback.onResult("0")
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The web view is set up before any load, so the chrome client and settings already apply
        // to the first page.
        val args = arguments
        initWebView()

        // The injected start address wins; if both it and the argument are empty, nothing is
        // loaded.
        if (TextUtils.isEmpty(startUrl)) {
            if (!TextUtils.isEmpty(args?.getString("url"))) {
                webview.loadUrl(appendGoIndex(args?.getString("url") ?: ""))
            }
        } else {
            webview.loadUrl(appendGoIndex(startUrl))
        }

        // The "no_bar" argument hides the app bar and defaults to showing it.
        if (args != null && args.getBoolean("no_bar", false)) {
            app_bar.visibility = View.GONE
        }

        registerJsHandlers()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mine_webview, container, false)
    }

    object PayByWxHandler: WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val dataJSon = data!!.toString()
                val jsonObj = JSONObject(dataJSon)

                if (!TextUtils.isEmpty(jsonObj.getString("type"))) {
                }
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    /**
     * Stores the page's "value" string under its "key" in the shared preferences. apply() writes
     * in the background, so "1" is sent before the write reaches disk. A missing key or value
     * throws a JSONException and the page gets "0".
     */
    object SetValueHandler: WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val dataJSon = data!!.toString()
                val jsonObj = JSONObject(dataJSon)
                val prefs = getKuePrefs(Custom.lazyInstance).edit()
                prefs.putString(jsonObj.getString("key"), jsonObj.getString("value"))
                prefs.apply()
                callback.onResult("1")
            } catch (th: Throwable) {
                th.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * Returns the stored string for the page's "key", or "-1" when nothing is stored under it.
     */
    object GetValueHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val dataJSon = data!!.toString()
                val jsonObj = JSONObject(dataJSon)
                callback.onResult(getKuePrefs(Custom.lazyInstance).getString(jsonObj.getString("key"), "-1"))
            } catch (th: Throwable) {
                th.printStackTrace()
            }
        }
    }

    /**
     * Saves the ticket time under a key that includes the current uid, so each user keeps their
     * own value. For example "120" is stored as 120000. A value that is not numeric throws in
     * toLong and the page gets "0".
     */
    object SaveTicketTimestampHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val dataJSon = data!!.toString()
                val jsonObj = JSONObject(dataJSon)
                if (jsonObj.has("ticketTimestamp")) {
                    val timestamp = jsonObj.getString("ticketTimestamp")
                    val prefs = getKuePrefs(Custom.lazyInstance).edit()
                    val key = "FREE_AD_TICKET_" + Constants.appSettings.getUid()
                    // the page sends seconds, stored as milliseconds
                    prefs.putLong(key, timestamp.toLong() * 1000)
                    prefs.apply()
                    callback.onResult("1")
                } else {
                    callback.onResult("0")
                }
            } catch (th: Throwable) {
                th.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * Opens the page-supplied "url" through the presenter's openUri after a round trip through Uri
     * parsing; without a "url" key the page gets "0".
     */
    object PushUriHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val dataJSon = data!!.toString()
                val jsonObj = JSONObject(dataJSon)
                if (jsonObj.has("url")) {
                    val url = jsonObj.getString("url")
                    val uri = Uri.parse(url)
                    Presenter.openUri(uri.toString())
                } else {
                    callback.onResult("0")
                }
            } catch (th: Throwable) {
                th.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The web view is destroyed together with the fragment's view; nothing may use it after
        // this.
        webview.destroy()
    }

    override fun onPause() {
        super.onPause()
        // The web view is paused and resumed along with the fragment.
        webview.onPause()
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
    }

    // On the H5 pages the page decides first; "0" means it did not handle the back press
    override fun shouldLoadOnce(): Boolean {
        val url = webview.url
        // Returns true at once, before the page answers, so the caller treats the press as
        // handled. The router goes back later, only when the page's clickBack reply equals "0".
        // Off the H5 pages this returns false.
        if (url?.startsWith(H5Urls.h5BaseUrl) == true) {
            webview.callHandler("clickBack", null, object : WVJBWebView.WVJBResponseCallback<Any?> {
                override fun onResult(result: Any?) {
                    val dataJSon = result!!.toString()
                    if (result == "0") {
                        router.goBack()
                    }
                }
            })
            return true
        }

        return false
    }

    /**
     * Replies with a Boolean, true when settings say no login is needed. The "0" string is sent
     * only if reading the settings throws.
     */
    object CheckLoginHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                callback.onResult(!Constants.appSettings.needLogin())
            } catch (th: Exception) {
                callback.onResult("0")
            }
        }
    }

    /**
     * Builds one JSON object with the platform, app version, token, device identifiers, udi and
     * uid, and sends it as a string. It sends "0" if putting a value throws a JSONException.
     */
    object EquipmentInfoHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
        override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
            try {
                val json = JSONObject()
                json.put("platform", "android")
                json.put("version", Constants.appSettings.getVersion())
                json.put("token", BaseApplication.getToken())
                json.put("android_device_id", Constants.appSettings.getDeviceId())
                json.put("android_imei", Constants.appSettings.getImei())
                json.put("android_uuid", Constants.appSettings.getUuid())
                json.put("udi", Constants.appSettings.getUdi())
                json.put("uid", Constants.appSettings.getUid())

                callback.onResult(json.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
                callback.onResult("0")
            }
        }
    }

    /**
     * Inner so it can reach this fragment's progressView, which is null-checked because the view
     * may be gone.
     */
    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                progressView?.visibility = View.GONE
            } else {
                progressView?.setProgress(newProgress)
            }
            super.onProgressChanged(view, newProgress)
        }
    }
}
