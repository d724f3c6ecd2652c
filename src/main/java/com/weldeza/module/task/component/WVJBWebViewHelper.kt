/*
 * Connects a WVJBWebView-based H5 page to the native app. It loads and cleans the page URL,
 * installs a web view client and a chrome client, and registers the named JavaScript bridge
 * handlers that the page calls. The dialogs are kept as single shared instances in this object.
 * The show methods dismiss an instance that is already added, set it up again, and then either
 * queue it in the "main" DialogPool or show it directly. loadH5Url must run before
 * registerJsHandlers so that the marker flag reaches the client. jumpJsonObject and gameJsonObject
 * must be assigned before the jump and game dialogs read them. A second strand adds calendar
 * reminders, guarded by calendar permission checks and a once-a-day stamp kept in shared
 * preferences.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdView
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import app.support.CalendarPermissionConfig
import com.base.common.BaseActivity
import com.base.common.Custom
import com.base.common.util.DialogPool
import com.tbruyelle.rxpermissions2.RxPermissions
import com.weldeza.module.task.data.GameCoinEntity
import com.weldeza.module.task.viewmodel.GameViewModel
import component.CheckInDialog
import component.CustomerRenderDialog
import component.ExchangeDialog
import component.GameAdDialog
import component.JumpDialog
import component.LotteryFailAdDialog
import component.NewcomerDialog
import component.NormalAdDialog
import component.OnlyCustomerRenderDialog
import configs.sharedPrefs
import lib.base.common.router.AdPresenter
import lib.base.app.util.DialogPoolHolder
import lib.base.common.log.Logger
import io.reactivex.rxkotlin.subscribeBy
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.ShoesReawrdLiveData
import org.json.JSONObject
import app.analytics.ReminderScheduler
import utils.webview.ZmWebViewClient
import utils.webview.appendGoIndex
import utils.webview.reportJoinGame
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Because this is an object, every dialog field and listener below is shared by all fragments and
 * web views that use these helpers. A second page that calls a show method therefore sets up the
 * same dialog instance the first page used.
 */
object WVJBWebViewHelper {

    var TAG = "WVJBWebViewHelper"
    var webViewCallback: AdView? = null

    /**
     * Request code passed by openImageChooser and matched by handleFileChooserResult. Both methods
     * must use this same value for a chooser result to reach filePathCallback.
     */
    private var REQUEST_CODE = 10000
    /**
     * Pending file-chooser callback from the web page. handleFileChooserResult delivers a value to
     * it once and then sets it to null, so a later result with the same request code finds nothing
     * to deliver.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * showJumpAdDialog reads this without checking isInitialized. Reading it before it is assigned
     * throws UninitializedPropertyAccessException.
     */
    lateinit var jumpJsonObject: JSONObject
    /**
     * Set by loadH5Url according to whether the URL carried the jumpyket6=2 marker.
     * registerJsHandlers passes its current value to ZmWebViewClient.
     */
    private var jumpParamFound = false

    var gameAdDialog = GameAdDialog.newInstance()
    /**
     * Must be assigned before showGameAdDialog runs. That method reads the energy and isSuccess
     * keys with getString and getBoolean, which throw JSONException when a key is absent.
     */
    lateinit var gameJsonObject: JSONObject

    var jumpDialog = JumpDialog.newInstance()

    //新人奖励
    private var newcomerDialog = NewcomerDialog.newInstance()

    //兑换不成功
    var lotteryFailAdDialog = LotteryFailAdDialog.newInstance()

    /**
     * Attached to exchangeDialog in showDialog and to checkInDialog in both sign-in methods. Each
     * dismissal of those dialogs triggers a ShoesReawrdLiveData refresh.
     */
    private var exchangeDismissListener =
        object : ExchangeDialog.OnDismissListener {
            override fun onDismiss() {
                ShoesReawrdLiveData.refresh()
            }
        }

    /**
     * Attached only to customerRenderDialog in showCustomerRender. It refreshes the same LiveData
     * as the exchange listener.
     */
    private var customerRenderDismissListener =
        object : CustomerRenderDialog.DismissListener {
            override fun onDismiss() {
                ShoesReawrdLiveData.refresh()
            }
        }

    var exchangeDialog = ExchangeDialog.newInstance()

    var customerRenderDialog = CustomerRenderDialog.newInstance()
    var onlyCustomerRenderDialog = OnlyCustomerRenderDialog.newInstance()

    //签到领奖
    var checkInDialog = CheckInDialog.newInstance()

    //普通的广告dialog
    var normalAdDialog = NormalAdDialog.newInstance()


    /**
     * A non-empty h5Url wins; otherwise the bundle's "url" extra is used. If both are empty,
     * nothing is loaded or reported, and jumpParamFound keeps whatever value an earlier call left.
     * With reload false, the URL is still cleaned, the flag is still set and the join is still
     * reported, but the web view is not told to load anything.
     */
    fun loadH5Url(webView: WVJBWebView, h5Url: String, bundle: Bundle?, reload: Boolean = true) {
        var url: String? = h5Url
        if (TextUtils.isEmpty(url)) {
            url = bundle?.getString("url")
        }
        if (!url.isNullOrEmpty()) {
            // the marker parameter is stripped from the url and remembered for the web view client
            if (url.contains("jumpyket6=2")) {
                jumpParamFound = true
                // Only the first matching form of the marker is removed. Examples:
                // "a?x=1&jumpyket6=2" becomes "a?x=1"; "a?jumpyket6=2&x=1" misses the first form,
                // matches the second and becomes "a?x=1"; a lone "a?jumpyket6=2" reaches the third
                // form and becomes "a".
                if (url.contains("&jumpyket6=2")) {
                    url = Regex("&jumpyket6=2").replace(url, "")
                } else if (url.contains("jumpyket6=2&")) {
                    url = Regex("jumpyket6=2&").replace(url, "")
                } else if (url.contains("?jumpyket6=2")) {
                    url = Regex("\\?jumpyket6=2").replace(url, "")
                }
            } else {
                jumpParamFound = false
            }
            if (reload) {
                // appendGoIndex is applied only to the URL handed to loadUrl. reportJoinGame
                // receives the cleaned URL without that addition.
                webView.loadUrl(appendGoIndex(url))
            }
            reportJoinGame(url)
        }
    }

    /**
     * Returns true whenever the request code matches, even when no callback is pending, so the
     * caller can treat the result as consumed. A null or non-OK result code sends null to the
     * callback, which WebView treats as a cancelled chooser. An OK result that parses to nothing
     * sends an empty array instead.
     */
    fun handleFileChooserResult(requestCode: Int?, resultCode: Int?, intent: Intent?): Boolean {
        var handled = false
        if (requestCode == REQUEST_CODE) {
            filePathCallback?.let {
                if (resultCode != null && resultCode == Activity.RESULT_OK) {
                    it.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(resultCode, intent) ?: arrayOf()
                    )
                } else {
                    it.onReceiveValue(null)
                }
                filePathCallback = null
            }
            handled = true
        }
        return handled
    }

    /**
     * Calls the page's stopMusic handler with no data and ignores any response. This only has an
     * effect if the page registered a handler under that name.
     */
    fun stopBackgroundMusic(wvjbWebView: WVJBWebView) {
        wvjbWebView.callHandler("stopMusic")
    }

    /**
     * Mirror of stopBackgroundMusic. It calls the page's startMusic handler and ignores any
     * response.
     */
    fun startBackgroundMusic(wvjbWebView: WVJBWebView) {
        wvjbWebView.callHandler("startMusic")
    }

    /**
     * History is cleared before the reload, so after reloading, a back navigation has no earlier
     * entries to return to. A null web view makes this a no-op.
     */
    fun reloadWebView(wvjbWebView: WVJBWebView?) {
        wvjbWebView?.clearHistory()
        wvjbWebView?.reload()
    }

    /**
     * Call this once per web view, after loadH5Url. The view model is wrapped in a lazy built from
     * the fragment. Handlers that take model read it only when they need it, while the observe
     * calls below force it during this method. Every LiveData observer is bound to the fragment as
     * its LifecycleOwner.
     */
    fun registerJsHandlers(
        fragment: Fragment,
        webView: WVJBWebView,
        layRoot: ViewGroup,
        webViewClient: WebViewClient? = null
    ) {

        val model = lazy(GameViewModelProvider(fragment))
        // Lets the page start audio, such as the music toggled by the helpers above, without a
        // user tap first.
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // jumpParamFound is passed by value, so the client keeps the flag as it is at this moment;
        // later loadH5Url calls do not change it. The lambda forwards any URL the client hands it
        // to showAd, together with this fragment and layRoot.
        webView.webViewClient = ZmWebViewClient(webViewClient, jumpParamFound) { url ->
            showAd(url, fragment, layRoot)
        }

        // Each first argument is the handler name the page uses over the bridge. Changing a name
        // here breaks the matching call in the page.
        webView.registerHandler(
            "soundEffect",
            FlushStateHandler
        )
        webView.registerHandler(
            "goBack",
            RefreshTaskHandler
        )
        webView.registerHandler(
            "goWebViewPage",
            OpenUrlHandler<Any, Any>()
        )
        // The Safe Browsing setting exists only from API 26, and the allowlist call only from API
        // 27, hence the two separate version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.settings.safeBrowsingEnabled = false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WebView.setSafeBrowsingWhitelist(listOf("h5host.example")) { _ -> }
        }

        webView.registerHandler(
            "bindWx",
            MineServiceStatusHandler
        )

        webView.registerHandler(
            "setValue",
            SharedPrefsPutHandler
        )

        // Both sign-in handlers cast data to String and force-unwrap the callback before calling
        // into the try block. A null payload or a missing response callback therefore throws in
        // this handler rather than producing a "0" answer.
        webView.registerHandler("signInShowDialog",
            object : WVJBWebView.WVJBHandler<Any, Any> {
                override fun handler(data: Any?, callBack: WVJBWebView.WVJBResponseCallback<Any>?) {
                    signInShowDialog(fragment, data as String, callBack!!, webView)
                }
            })
        webView.registerHandler("signInShowDialog2",
            object : WVJBWebView.WVJBHandler<Any, Any> {
                override fun handler(data: Any?, callBack: WVJBWebView.WVJBResponseCallback<Any>?) {
                    signInShowDialog2(fragment, data as String, callBack!!, webView)
                }
            })

        webView.registerHandler("signInVideoAd",
            object : WVJBWebView.WVJBHandler<Any, Any> {
                // Answers the page with null immediately and shows nothing.
                override fun handler(data: Any?, callBack: WVJBWebView.WVJBResponseCallback<Any>?) {
                    // 签到看视频
                    callBack?.onResult(null)
                }
            })

        webView.registerHandler("videoAd",
            object : WVJBWebView.WVJBHandler<Any, Any> {
                override fun handler(data: Any?, callBack: WVJBWebView.WVJBResponseCallback<Any>?) {
                    // Same as signInVideoAd: an immediate null response with no native action.
                    callBack?.onResult(null)
                }
            })


        webView.registerHandler(
            "valueGet",
            SpValueHandler<Any, Any>()
        )


        webView.registerHandler(
            "shareTextToWx",
            InviteCodeHandler<Any, Any>(model)
        )
        // Reading model.value here forces the lazy. The view model therefore exists by the end of
        // registration, before the page can reach InviteCodeHandler. The observer is tied to the
        // fragment's lifecycle.
        model.value.shareQrcodeData.observe(fragment, SharePictureObserver<Any>(webView))


        //发送文字到微信
        webView.registerHandler(
            "newShareTextToWx",
            ShareTextHandler<Any, Any>()
        )


        webView.registerHandler(
            "taskNotify",
            TaskNotifyHandler
        )

        webView.registerHandler(
            "redBoxRainNotify",
            CalendarRedPacketRainHandler
        )

        webView.registerHandler(
            "refreshTaskPage",
            TaskServiceHandler<Any, Any>()
        )

        webView.registerHandler(
            "updateBalance",
            NoOpHandler<Any, Any>()
        )

        webView.registerHandler(
            "showDialog",
            WebViewCallHandler<Any, Any>(fragment, webView)
        )
        webView.registerHandler(
            "showGuessDialog",
            RegisterHandler22(fragment, layRoot, webView)
        )

        webView.registerHandler("showTaskTab",
            TaskTabNavigationHandler<Any, Any>())

        // The payload is normally JSON with a jumpUrl field. If parsing fails or jumpUrl is
        // missing, the catch block treats the raw payload as the URL. Both paths open only http or
        // https links and otherwise return quietly. Neither path sends any response to the page.
        webView.registerHandler("jumpBrowser",
            object : WVJBWebView.WVJBHandler<Any, Any> {
                override fun handler(data: Any?, callBack: WVJBWebView.WVJBResponseCallback<Any>?) {
                    try {
                        //使用系统浏览器打开指定网址，url参数为网址
                        val jsonObject = JSONObject(data as String)
                        val url = jsonObject.getString("jumpUrl")
                        val urls = url
                        val intent2 = Intent(Intent.ACTION_VIEW)
                        val content_url = Uri.parse(urls)
                        if (!isWebScheme(content_url)) {
                            return
                        }
                        intent2.data = content_url
                        intent2.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent2.addCategory(Intent.CATEGORY_DEFAULT)
                        // The browser is started from BaseActivity.activity2, not from the
                        // fragment, so that field must hold a live activity when the page calls
                        // this. An exception thrown here also falls into the catch block, which
                        // retries with the raw payload.
                        BaseActivity.activity2.startActivity(intent2)
                    } catch (e: Exception) {
                        val intent2 = Intent(Intent.ACTION_VIEW)
                        val content_url = Uri.parse(data as String)
                        if (!isWebScheme(content_url)) {
                            return
                        }
                        intent2.data = content_url
                        intent2.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent2.addCategory(Intent.CATEGORY_DEFAULT)
                        BaseActivity.activity2.startActivity(intent2)
                    }
                }
            })

        webView.registerHandler("downloadAPK",
            RegisterHandler24<Any, Any>(model))

        webView.registerHandler("jumpWebView",
            LongUrlHandler<Any, Any>())

        webView.registerHandler(
            "bigDataOnEvent",
            ReportBigDataHandler
        )

        webView.registerHandler(
            "sspEvent",
            StrategyCheckHandler
        )

        webView.registerHandler("pushUrl",
            NavigateRouteHandler)

        webView.registerHandler("pushUri",
            UrlReportHandler)

        webView.registerHandler("copyText",
            CopyTextHandler)

        webView.registerHandler("checkLogin", LoginStateHandler)

        webView.registerHandler(
            "checkLoginForLogin",
            LoginCheckHandler
        )
        webView.registerHandler(
            "refreshAndClear",
            ReloadWebViewHandler(webView)
        )

        webView.registerHandler(
            "requestPermissions",
            PhonePermissionHandler
        )

        webView.registerHandler("getEquipmentInformation",
            DeviceInfoHandler)

        webView.registerHandler("showGameAdVedio",
            RegisterHandler36<Any, Any>(fragment, layRoot, webView))

        // The game and jump dialog handlers both receive the same lazy model that the coin
        // observers below use. That model lives in the fragment's scope.
        webView.registerHandler("showGameAdDialog",
            LotteryAdResultHandler(model, fragment, webView))

        webView.registerHandler("showJumpAdDialog",
            GameLevelHandler(model))

        // The four coin LiveData streams are observed with the fragment as owner. Only the jump
        // and win observers receive the fragment, model and web view; the two double-coin
        // observers are built without arguments.
        model.value.jumpCoinData.observe(fragment, CoinInfoObserver2(fragment, model, webView))
        model.value.jumpDoubleCoinData.observe(fragment, CoinInfoObserver<Any>())
        model.value.winCoinData.observe(fragment, GameCoinUpdateObserver<Any>(fragment, model, webView))
        model.value.winDoubleCoinData.observe(fragment, CoinInfoRefreshObserver<Any>())

        webView.registerHandler("evokeApplet",
            OpenAutoDownloadHandler<Any, Any>(webView))

        //新人奖励引导
        webView.registerHandler("showNewComerDialog",
            ShowRewardHandler<Any, Any>(fragment))

        //普通广告dialog
        webView.registerHandler("showNormalAdDialog", GameDataHandler<Any, Any>(fragment, model, webView))

        webView.registerHandler("showNormalAdVideo", RegisterHandler46<Any, Any>(fragment, layRoot, webView))

        webView.registerHandler(
            "showChaPingAd", ShowChaPingAdHandler<Any, Any>(fragment, layRoot, webView)
        )

        webView.registerHandler("showCustomerRenderAdDialog",
            CustomRenderAdHandler<Any, Any>(fragment, webView, layRoot))

        webView.registerHandler("showLotteryFailDialog", AddCoinHandler<Any, Any>(fragment))

        webView.registerHandler("callPhone", CallPhoneHandler)

        webView.registerHandler("updateCoin", CoinRefreshHandler<Any, Any>())

        webView.registerHandler("fankuaiWin", GameLevelTextHandler)

        webView.registerHandler("fankuaiAdView", GameLevelNameHandler)

        webView.registerHandler("setScreenImage", SuccessHandler<Any, Any>())

        webView.registerHandler("setWidgetToHome", OpenTaskPageHandler(model))
        // TaskServiceRefreshObserver is passed as a single shared object rather than as a new
        // instance per call.
        model.value.taskUpdateData.observe(fragment, TaskServiceRefreshObserver)

        webView.registerHandler("healthInfo", HealthDataQueryHandler)

        webView.registerHandler("bodyDataSaveSuccessfully", BodyDataSavedHandler)

        webView.registerHandler("reDetect", ReDetectHealthHandler)
    }

    /**
     * Replaces any chrome client already on the web view with a FileChooserChromeClient that wraps
     * the caller's client and carries the fragment.
     */
    fun attachChromeClient(
        fragment: Fragment,
        webView: WVJBWebView,
        webChromeClient: WebChromeClient
    ) {
        webView.webChromeClient = FileChooserChromeClient(fragment, webChromeClient)
    }


    private fun isWebScheme(uri: Uri): Boolean {
        val scheme = uri.scheme ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    /**
     * Exact, case-sensitive match against three ad type strings. Any other value, including an
     * empty one, gives false.
     */
    fun isDialogAdType(adtype: String): Boolean {
        return when (adtype) {
            "app_activity_video3" -> true
            "app_activity_chaping" -> true
            "app_activity_dialog4" -> true
            else -> false
        }
    }

    //上午八点半通知
    fun scheduleMorningNotice(datecount: Int) {
        // Starts from the current moment and moves datecount days ahead; negative values go back.
        // The time is then set to 08:30:00 local time, and milliseconds keep their current value.
        // Example: called at 10:00 with datecount 1 gives 08:30 tomorrow; with datecount 0 it
        // gives 08:30 today, which is already earlier than the call.
        val calendar = GregorianCalendar()
        calendar.time = Date()
        var time: Date
        calendar.add(Calendar.DAY_OF_MONTH, datecount)
        calendar[Calendar.HOUR_OF_DAY] = 8
        calendar[Calendar.MINUTE] = 30
        calendar[Calendar.SECOND] = 0
        time = calendar.time
        // ReminderScheduler receives the current activity from AdPresenter, a title, a description
        // and the start time as epoch milliseconds from Date.getTime.
        ReminderScheduler
            .addCalendarEvent(
                AdPresenter.act(),
                "【人人健步】手指点一点，奖励轻松得，勤签到快提现",
                "【人人健步】签到啦，大把金币等你来拿，还能翻倍哦",
                time.time,
                10
            )
    }

    //下午3点半通知
    fun scheduleAfternoonNotice(datecount: Int) {
        // Same steps as the morning notice, but the time is pinned to 15:30:00. Example: datecount
        // 2 at any hour gives 15:30 two days later.
        val calendar2 = GregorianCalendar()
        calendar2.time = Date()
        var time: Date
        calendar2.add(Calendar.DAY_OF_MONTH, datecount)
        calendar2[Calendar.HOUR_OF_DAY] = 15
        calendar2[Calendar.MINUTE] = 30
        calendar2[Calendar.SECOND] = 0
        time = calendar2.time
        ReminderScheduler
            .addCalendarEvent(
                AdPresenter.act(),
                "【人人健步】幸运大转盘，看图猜答案，动手动脑赢金币",
                "【人人健步】赚金币活动火热进行中，赶快来参加~~",
                time.time,
                10
            )
    }

    //定时红包雨
    fun scheduleRedPacketRainNotice(wendu: String, calc: String) {
        // wendu picks the day: "明日" adds one day, while "今日" and any other value stay on today.
        // calc must match "HH:mm:ss", and only its hour, minute and second are copied onto that
        // day. Example: "明日" with "20:00:00" gives tomorrow at 20:00:00. A calc that does not
        // parse makes sdf.parse throw ParseException.
        val calendar2 = GregorianCalendar()
        calendar2.time = Date()
        when (wendu) {
            "今日" -> calendar2.add(Calendar.DAY_OF_MONTH, 0)
            "明日" -> calendar2.add(Calendar.DAY_OF_MONTH, 1)
            else -> calendar2.add(Calendar.DAY_OF_MONTH, 0)
        }
        // The parsed time is copied field by field into a separate Calendar. The parse result
        // alone carries the 1970 epoch date, so its date part must not be used.
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val cal2 = Calendar.getInstance()
        cal2.time = sdf.parse(calc)
        calendar2[Calendar.HOUR_OF_DAY] = cal2[Calendar.HOUR_OF_DAY]
        calendar2[Calendar.MINUTE] = cal2[Calendar.MINUTE]
        calendar2[Calendar.SECOND] = cal2[Calendar.SECOND]
        val time = calendar2.time
        ReminderScheduler
            .addCalendarEvent(
                AdPresenter.act(),
                "【人人健步】超级红包雨，瓜分100万，每天整点不间断！",
                "超级红包雨，瓜分100万，每天整点不间断！",
                time.time,
                10
            )
    }

    /**
     * Uses the supplied intent when one is given, otherwise a GET_CONTENT intent for openable
     * images. The result arrives in the fragment's onActivityResult with REQUEST_CODE. From there
     * it has to be passed to handleFileChooserResult for the page's callback to fire.
     */
    fun openImageChooser(fragment: Fragment, intent: Intent?) {
        val content = intent ?: Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        fragment.startActivityForResult(Intent.createChooser(content, "Image Chooser"), REQUEST_CODE)
    }

    /**
     * Missing JSON keys default to 0 or an empty string, and malformed JSON throws. Type 0 takes
     * an ad-only path. If the dialog ad is switched off, the page's callBack handler is called at
     * once; otherwise onlyCustomerRenderDialog is shown. Either way, the method returns without
     * answering wvjbResponseCallback. Any other type shows customerRenderDialog and answers 1.
     * With no current activity, the answer is 0.
     */
    fun showCustomerRender(
        fragment: Fragment,
        data: String,
        wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any>?,
        webview: WVJBWebView,
        root_view: ViewGroup
    ) {
        if (AdPresenter.act() != null) {
            val jsonObject = JSONObject(data)
            val coin = if (jsonObject.has("coin")) jsonObject.getInt("coin") else 0
            val buttonText = if (jsonObject.has("buttonText")) jsonObject.getString("buttonText") else ""
            val type = if (jsonObject.has("type")) jsonObject.getInt("type") else 0
            val callBack = if (jsonObject.has("callBack")) jsonObject.getString("callBack") else ""
            val dialogAdName = if (jsonObject.has("dialogAdName")) jsonObject.getString("dialogAdName") else ""
            // The page sends this key spelled vedioAdName, and the value is stored as videoAdName.
            val videoAdName = if (jsonObject.has("vedioAdName")) jsonObject.getString("vedioAdName") else ""
            Logger.tag("WVJBWebViewHelper")
                .log("============type==$type=====callback==$callBack===dialogAdName===$dialogAdName")
            if (type == 0) {
                // without an ad the page callback is invoked right away
                if (!AdSwitch.isEnabled(dialogAdName)) {
                    webview.callHandler(callBack)
                    return
                }
                // The instance is shared. An added copy is dismissed before being set up again and
                // shown under the onlyCustomer tag.
                if (onlyCustomerRenderDialog.isAdded) {
                    onlyCustomerRenderDialog.dismissAllowingStateLoss()
                }
                onlyCustomerRenderDialog.setDialogAdName(dialogAdName)
                onlyCustomerRenderDialog.setOnClose(CustomerRenderCloseCallback(webview, callBack))
                onlyCustomerRenderDialog.isCancelable = false
                fragment.fragmentManager?.let {
                    onlyCustomerRenderDialog.show(it, "onlyCustomer")
                }
                return
            }
            // Both customerRenderDialog and any open checkInDialog are closed first, so at most
            // one of them stays on screen from this call.
            if (customerRenderDialog.isAdded) {
                customerRenderDialog.dismissAllowingStateLoss()
            }
            if (checkInDialog.isAdded) {
                checkInDialog.dismissAllowingStateLoss()
            }
            customerRenderDialog.setDismissListener(customerRenderDismissListener)
            customerRenderDialog.setCoin(coin)
            customerRenderDialog.setButtonText(buttonText)
            customerRenderDialog.setType(type)
            customerRenderDialog.setDialogAdName(dialogAdName)
            customerRenderDialog.setVideoAdName(videoAdName)
            customerRenderDialog.setOnClose(ShowCustomerRenderCallback(webview, callBack))
            customerRenderDialog.isCancelable = false
            // This dialog is shown directly under the tag exchange, bypassing the main DialogPool.
            // With no fragment manager, nothing is shown, but the page still receives 1.
            fragment.fragmentManager?.let {
                customerRenderDialog.show(it, "exchange")
            }
            wvjbResponseCallback?.onResult(1)
        } else {
            wvjbResponseCallback?.onResult(0)
        }
    }

    /**
     * Missing keys default to 0 or an empty string. Any open exchange or check-in dialog is
     * dismissed, and the exchange dialog is then queued in the "main" DialogPool rather than shown
     * immediately. The page gets 1 once the dialog is queued, or 0 when there is no current
     * activity.
     */
    fun showDialog(
        fragment: Fragment,
        data: String,
        wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any>,
        webview: WVJBWebView
    ) {
        if (AdPresenter.act() != null) {
            val jsonObject = JSONObject(data)
            val coin = if (jsonObject.has("coin")) jsonObject.getInt("coin") else 0
            val buttonText = if (jsonObject.has("buttonText")) jsonObject.getString("buttonText") else ""
            val type = if (jsonObject.has("type")) jsonObject.getInt("type") else 0
            if (exchangeDialog.isAdded) {
                exchangeDialog.dismissAllowingStateLoss()
            }
            if (checkInDialog.isAdded) {
                checkInDialog.dismissAllowingStateLoss()
            }
            exchangeDialog.setDismissListener(exchangeDismissListener)
            exchangeDialog.setCoin(coin)
            exchangeDialog.setButtonText(buttonText)
            exchangeDialog.setType(type)
            // The double action receives the parsed type, and the close action receives the web
            // view so it can reach the page.
            exchangeDialog.setOnDouble(ShowDialogLevelAction(type))
            exchangeDialog.setOnClose(CloseLotteryAdAction(webview))
            exchangeDialog.isCancelable = false
            fragment.fragmentManager?.let {
                DialogPoolHolder.pool("main")
                    .add(DialogPool.PriorityDialog(exchangeDialog, "exchange", it, 1))
            }
            wvjbResponseCallback.onResult(1)
        } else {
            wvjbResponseCallback.onResult(0)
        }
    }

    /**
     * A null entity shows 0 coins. energy and isSuccess come from gameJsonObject, which must
     * already be assigned and must contain both keys. The dialog is queued under the shoesGame
     * tag.
     */
    fun showGameAdDialog(
        fragment: Fragment,
        it: GameCoinEntity?,
        model: GameViewModel,
        webview: WVJBWebView
    ) {
        if (gameAdDialog.isAdded) {
            gameAdDialog.dismissAllowingStateLoss()
        }
        gameAdDialog.setOnDismiss(CloseGameAdAction())
        gameAdDialog.setOnConfirm(GameDoubleAction(model, webview))
        gameAdDialog.setCoin(it?.coin ?: 0)
        gameAdDialog.setEnergy(gameJsonObject.getString("energy"))
        gameAdDialog.setSuccess(gameJsonObject.getBoolean("isSuccess"))
        fragment.fragmentManager?.let {
            DialogPoolHolder.pool("main")
                .add(DialogPool.PriorityDialog(gameAdDialog, "shoesGame", it, 1))
        }
    }

    /**
     * Each optional key in jumpJsonObject falls back to 0 or an empty string. The object itself
     * must already be assigned, and the dialog is queued under the showJump tag.
     */
    fun showJumpAdDialog(
        fragment: Fragment,
        it: GameCoinEntity?,
        model: GameViewModel,
        webview: WVJBWebView
    ) {
        if (jumpDialog.isAdded) {
            jumpDialog.dismissAllowingStateLoss()
        }
        jumpDialog.setOnDismiss(CloseJumpAdAction())
        jumpDialog.setOnConfirm(JumpAdResultAction(model, webview))
        jumpDialog.setCoin(it?.coin ?: 0)
        jumpDialog.setType(if (jumpJsonObject.has("type")) jumpJsonObject.getInt("type") else 0)
        jumpDialog.setActivityId(
            if (jumpJsonObject.has("activityId")) jumpJsonObject.getString("activityId") else ""
        )
        jumpDialog.setButtonText(
            if (jumpJsonObject.has("buttonText")) jumpJsonObject.getString("buttonText") else ""
        )
        jumpDialog.setVideoAdName(
            if (jumpJsonObject.has("vedioAdName")) jumpJsonObject.getString("vedioAdName") else ""
        )
        jumpDialog.setDialogAdName(
            if (jumpJsonObject.has("dialogAdName")) jumpJsonObject.getString("dialogAdName") else ""
        )
        fragment.fragmentManager?.let {
            DialogPoolHolder.pool("main")
                .add(DialogPool.PriorityDialog(jumpDialog, "showJump", it, 1))
        }
    }

    /**
     * The coin is shown as an absolute value, so -50 becomes 50. Math.abs returns Int.MIN_VALUE
     * unchanged, so that one input stays negative.
     */
    fun showLotteryFailDialog(fragment: Fragment, coin: Int) {
        if (lotteryFailAdDialog.isAdded) {
            lotteryFailAdDialog.dismissAllowingStateLoss()
        }
        lotteryFailAdDialog.setCoin(Math.abs(coin))
        fragment.fragmentManager?.let {
            DialogPoolHolder.pool("main")
                .add(DialogPool.PriorityDialog(lotteryFailAdDialog, "shoesGame", it, 1))
        }
    }

    /**
     * The coin text comes from the NEWCOMER_COIN preference and is empty when that preference is
     * absent. The from value is fixed to todaytask.
     */
    fun showNewComerDialog(fragment: Fragment) {
        if (newcomerDialog.isAdded) {
            newcomerDialog.dismissAllowingStateLoss()
        }
        newcomerDialog.setFrom("todaytask")
        val coin = Custom.instance.sharedPrefs().getString("NEWCOMER_COIN", "")
        newcomerDialog.setCoin(coin ?: "")
        fragment.fragmentManager?.let {
            DialogPoolHolder.pool("main")
                .add(DialogPool.PriorityDialog(newcomerDialog, "shoesGame", it, 1))
        }
    }

    /**
     * Parses with the same defaults as the other dialog methods. Confirm and close both use
     * NormalAdResultAction2, but with different page handler names: callBack and closeCallBack.
     * The reward action additionally gets the type and the model. The page gets 1 once the dialog
     * is queued, or 0 when there is no current activity.
     */
    fun showNormalAdDialog(
        fragment: Fragment,
        data: String,
        model: GameViewModel,
        wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any>?,
        webview: WVJBWebView
    ) {
        if (AdPresenter.act() != null) {
            val jsonObject = JSONObject(data)
            val coin = if (jsonObject.has("coin")) jsonObject.getInt("coin") else 0
            val type = if (jsonObject.has("type")) jsonObject.getInt("type") else 0
            val buttonText = if (jsonObject.has("buttonText")) jsonObject.getString("buttonText") else ""
            val dialogAdName = if (jsonObject.has("dialogAdName")) jsonObject.getString("dialogAdName") else ""
            val vedioAdName = if (jsonObject.has("vedioAdName")) jsonObject.getString("vedioAdName") else ""
            val activityId = if (jsonObject.has("activityId")) jsonObject.getString("activityId") else ""
            val callBack = if (jsonObject.has("callBack")) jsonObject.getString("callBack") else ""
            val closeCallBack = if (jsonObject.has("closeCallBack")) jsonObject.getString("closeCallBack") else ""
            val starNum = if (jsonObject.has("starNum")) jsonObject.getInt("starNum") else 0
            if (normalAdDialog.isAdded) {
                normalAdDialog.dismissAllowingStateLoss()
            }
            normalAdDialog.setCoin(coin)
            normalAdDialog.setType(type)
            normalAdDialog.setActivityId(activityId)
            normalAdDialog.setButtonText(buttonText)
            normalAdDialog.setVideoAdName(vedioAdName)
            normalAdDialog.setDialogAdName(dialogAdName)
            normalAdDialog.setStarNum(starNum)
            normalAdDialog.setOnDismiss(CloseNormalAdAction())
            normalAdDialog.setOnConfirm(NormalAdResultAction2(webview, callBack))
            if (activityId == "fangkuai_clear") {
            }
            normalAdDialog.setOnClose(NormalAdResultAction2(webview, closeCallBack))
            normalAdDialog.setOnReward(NormalAdTypeAction(type, webview, callBack, model))
            normalAdDialog.isCancelable = false
            fragment.fragmentManager?.let {
                DialogPoolHolder.pool("main")
                    .add(DialogPool.PriorityDialog(normalAdDialog, "normalad", it, 1))
            }
            wvjbResponseCallback?.onResult(1)
        } else {
            wvjbResponseCallback?.onResult(0)
        }
    }

    /**
     * Unlike the other dialog methods, coin and type are required here. A missing key or bad JSON
     * lands in the catch, and the page gets the string "0". On success, the check-in dialog with a
     * doubling button is queued and the page gets the string "1", not a number.
     */
    private fun signInShowDialog(
        fragment: Fragment,
        data: String,
        wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any>,
        webview: WVJBWebView
    ) {
        try {
            val jsonObject = JSONObject(data)
            val coin = jsonObject.getInt("coin")
            val type = jsonObject.getInt("type")
            if (exchangeDialog.isAdded) {
                exchangeDialog.dismissAllowingStateLoss()
            }
            if (checkInDialog.isAdded) {
                checkInDialog.dismissAllowingStateLoss()
            }
            checkInDialog.setDismissListener(exchangeDismissListener)
            checkInDialog.setCoin(coin)
            checkInDialog.setButtonText("金币翻倍")
            checkInDialog.setOnDouble(SignInLevelAction(type))
            checkInDialog.setOnClose(SignInVideoAdAction(webview))
            checkInDialog.isCancelable = false
            fragment.fragmentManager?.let {
                DialogPoolHolder.pool("main")
                    .add(DialogPool.PriorityDialog(checkInDialog, "checkIn", it, 1))
            }
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }

    /**
     * Only coin is required, and the button text is set empty. No double or close action is
     * installed in this method. Results are the strings "1" and "0", as in signInShowDialog.
     */
    private fun signInShowDialog2(
        fragment: Fragment,
        data: String,
        wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any>,
        webview: WVJBWebView
    ) {
        try {
            val coin = JSONObject(data).getInt("coin")
            if (exchangeDialog.isAdded) {
                exchangeDialog.dismissAllowingStateLoss()
            }
            if (checkInDialog.isAdded) {
                checkInDialog.dismissAllowingStateLoss()
            }
            checkInDialog.setDismissListener(exchangeDismissListener)
            checkInDialog.setCoin(coin)
            checkInDialog.setButtonText("")
            checkInDialog.isCancelable = false
            fragment.fragmentManager?.let {
                DialogPoolHolder.pool("main")
                    .add(DialogPool.PriorityDialog(checkInDialog, "checkIn", it, 1))
            }
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }

    fun showAd(loadUrl: String, fragment: Fragment, layRoot: ViewGroup) {
        Uri.parse(loadUrl)?.let {
            if (it.isHierarchical) {
                val adname = it.getQueryParameter("adname") ?: ""
                Logger.tag(TAG).log("adname= \"$adname\", loadUrl = \"$loadUrl\"")
                val onlySpecialFragment = AdSwitch.isBlocked()

                if (onlySpecialFragment) {
                    return
                }
                if (adname.isNotEmpty()) {
                    val view = AdManager.adLiveData(adname)
                    view?.observe(BaseActivity.activity2, AdViewObserver(layRoot))
                }
            }
        }
        fragment.lifecycle.addObserver(AdLifecycleObserver(fragment))
    }

    @SuppressLint("SimpleDateFormat")
    fun checkDailyCalendarPermission(fragment: Fragment) {
        if (AdPresenter.act() != null) {
            if (fragment.isAdded && !fragment.isHidden && fragment.isVisible && !fragment.isDetached && !fragment.isRemoving && fragment.isResumed) {
                val rxPermissions = RxPermissions(fragment)
                if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(
                        Manifest.permission.READ_CALENDAR
                    )
                ) {

                    if (CalendarPermissionConfig.hasPermission(
                            BaseActivity.activity2,
                            CalendarPermissionConfig.calendarReadPermission()
                        ) && CalendarPermissionConfig
                            .hasPermission(BaseActivity.activity2, CalendarPermissionConfig.calendarWritePermission()) && !rxPermissions.isRevoked(
                            Manifest.permission.READ_CALENDAR
                        ) && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity2,
                            Manifest.permission.READ_CALENDAR
                        ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity2,
                            Manifest.permission.WRITE_CALENDAR
                        )
                    ) {
                        // at most once per day
                        val onceADay = Custom.instance.sharedPrefs().getString("ONCEADAY", "")
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        // Today's stamp is written before the request runs. A later call on the
                        // same day is therefore skipped, whatever the request outcome.
                        if (onceADay == null || onceADay.isBlank()) {
                            val editor = Custom.instance.sharedPrefs().edit()
                            editor.putString("ONCEADAY", sdf.format(Date()))
                            editor.apply()
                            requestCalendarPermission(fragment)
                        } else if (onceADay != sdf.format(Date())) {
                            val editor = Custom.instance.sharedPrefs().edit()
                            editor.putString("ONCEADAY", sdf.format(Date()))
                            editor.apply()
                            requestCalendarPermission(fragment)
                        }
                    }
                }
            }
        }
    }

    /**
     * When both permissions are already held, the grant checks are repeated and
     * seedCalendarReminders is launched. Otherwise only the missing permissions are requested.
     * Their results are collected into a list of up to permissions.size entries, and the same
     * checks and launch run only when every collected result is granted. Errors from the request
     * are dropped.
     */
    private fun requestCalendarPermission(fragment: Fragment) {
        val rxPermissions = RxPermissions(fragment)
        val permissions = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        val notGranted = permissions.filterNot { rxPermissions.isGranted(it) }
        if (notGranted.isEmpty()) {
            Logger.tag("Permissions").log("requestPermission onSuccess")
            Logger.tag("Calendar").log("requestPermission onSuccess")
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                if (CalendarPermissionConfig.hasPermission(
                        BaseActivity.activity2,
                        CalendarPermissionConfig.calendarReadPermission()
                    ) && CalendarPermissionConfig.hasPermission(
                        BaseActivity.activity2,
                        CalendarPermissionConfig.calendarWritePermission()
                    )
                    && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                    && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.activity2,
                        Manifest.permission.READ_CALENDAR
                    )
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.activity2,
                        Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    // The work runs on the IO dispatcher in GlobalScope, which is not tied to the
                    // fragment, so it continues after the fragment is destroyed.
                    GlobalScope.launch(Dispatchers.IO) { seedCalendarReminders() }
                }
            }
        } else {
            // requestEach asks only for the permissions not yet held. A user who denies either one
            // gets no reminders and no further callback.
            rxPermissions.requestEach(*notGranted.toTypedArray())
                .buffer(permissions.size)
                .subscribeBy(
                    onError = {},
                    onNext = { results ->
                        if (results.all { it.granted }) {
                            Logger.tag("Permissions").log("requestPermission onSuccess")
                            Logger.tag("Calendar").log("requestPermission onSuccess")
                            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                                if (CalendarPermissionConfig.hasPermission(
                                        BaseActivity.activity2,
                                        CalendarPermissionConfig.calendarReadPermission()
                                    ) && CalendarPermissionConfig.hasPermission(
                                        BaseActivity.activity2,
                                        CalendarPermissionConfig.calendarWritePermission()
                                    )
                                    && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                                    && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                                        BaseActivity.activity2,
                                        Manifest.permission.READ_CALENDAR
                                    )
                                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                                        BaseActivity.activity2,
                                        Manifest.permission.WRITE_CALENDAR
                                    )
                                ) {
                                    // Same launch as the already-granted branch, reached only
                                    // after the user grants every requested permission.
                                    GlobalScope.launch(Dispatchers.IO) { seedCalendarReminders() }
                                }
                            }
                        }
                    })
        }
    }

}
