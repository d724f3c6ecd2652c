/*
 * Connects a JavaScript-bridged web view to native dialogs, ads, calendar reminders and the image
 * picker, and keeps one shared set of dialog instances for every fragment that uses it. A host
 * fragment calls setWebChromeClient and registerHandlers, then loadH5Page, and later forwards
 * activity results to handleFileChooserResult. Bridge handlers reach the private show methods
 * through the public call wrappers. Those methods parse the page's JSON, dismiss and reconfigure a
 * reused dialog, enqueue it in the "main" dialog pool or show it, then answer the page's callback.
 * The game and jump JSON payloads, the jump-flag and the pending file callback are object-level
 * state, so the order of calls decides what each later call sees.
 */
package com.weldeza.module.task.component

import ads.core.AdManager as AdRepository
import ads.core.AdSwitch
import ads.core.AdView
import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.base.common.BaseActivity
import com.base.common.Custom
import com.base.common.util.DialogPool
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebViewClient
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
import configs.kue
import configs.preferences
import lib.base.common.router.AdPresenter
import lib.base.app.util.DialogPoolHolder
import lib.base.common.log.Logger
import io.reactivex.rxkotlin.subscribeBy
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.ShoesReawrdLiveData
import org.json.JSONObject
import app.analytics.ReminderScheduler
import app.support.CalendarPermissionConfig
import support.web.BridgeWebViewClient
import lib.base.common.log.Logger as FileLogger
import utils.webview.appendGoIndex as wrapWebviewUrl

/**
 * A process-wide singleton, so every field below, including each dialog instance, is shared by all
 * fragments and web views that call into it.
 */
object RRX5WebViewHelper {

    private var logTag: String
    /**
     * Nullable and only stored or returned through getBridge and setBridge; this object itself
     * never reads it.
     */
    private var bridge: AdView? = null
    /**
     * Holds the page's pending file-chooser callback until handleFileChooserResult delivers a
     * result once and clears it.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Request code passed to startActivityForResult by openImageChooser; handleFileChooserResult
     * ignores any result whose request code differs.
     */
    private var fileChooserRequestCode: Int = 10000
    /**
     * lateinit: must be assigned through the gameJson setter before showGameAdDialog runs, or
     * reading it throws UninitializedPropertyAccessException.
     */
    private lateinit var gameJsonObject: JSONObject
    /**
     * lateinit like gameJsonObject; showJumpAdDialog reads it, so jumpJson must be set first.
     */
    private lateinit var jumpJsonObject: JSONObject
    private var gameAdDialog: GameAdDialog
    private var jumpDialog: JumpDialog
    private var newcomerDialog: NewcomerDialog
    /**
     * Written by loadH5Page and read as a plain Boolean value when registerHandlers builds the web
     * view client, so that client sees only the value current at registration time.
     */
    private var jumpParamFound: Boolean = false
    private var lotteryFailDialog: LotteryFailAdDialog
    /**
     * Shared by the exchange and check-in dialogs; both listeners below do the same live-data
     * refresh on dismiss.
     */
    private var exchangeDism: ExchangeDialog.OnDismissListener
    private var exchangeDialog: ExchangeDialog
    private var customerRenderDialog: CustomerRenderDialog
    private var customerRenderDism: CustomerRenderDialog.DismissListener
    private var onlyCustomerRenderDialog: OnlyCustomerRenderDialog
    /**
     * Public and mutable, so outside code may swap the shared check-in dialog that the sign-in and
     * exchange paths dismiss and reuse.
     */
    var checkInDialog: CheckInDialog
    var normalAdDialog: NormalAdDialog
    fun getExchangeDialog(): ExchangeDialog {
       return exchangeDialog
    }
    fun setExchangeDialog(exchangeDialog: ExchangeDialog) {
        this.exchangeDialog=exchangeDialog
    }

    fun getLotteryFailDialog(): LotteryFailAdDialog {
        return lotteryFailDialog
    }
    fun setLotteryFailDialog(lotteryFailDialog: LotteryFailAdDialog) {
        this.lotteryFailDialog=lotteryFailDialog
    }

    fun getCustomerRenderDialog(): CustomerRenderDialog {
        return customerRenderDialog
    }
    fun setCustomerRenderDialog(customerRenderDialog: CustomerRenderDialog) {
        this.customerRenderDialog=customerRenderDialog
    }

    fun getOnlyCustomerRenderDialog(): OnlyCustomerRenderDialog {
        return onlyCustomerRenderDialog
    }
    fun setOnlyCustomerRenderDialog(onlyCustomerRenderDialog: OnlyCustomerRenderDialog) {
        this.onlyCustomerRenderDialog=onlyCustomerRenderDialog
    }

    fun getBridge(): AdView? {
        return bridge
    }
    fun setBridge(bridge: AdView?) {
        this.bridge=bridge
    }

    fun getLogTag() = logTag
    /**
     * True only for the three exact strings listed in isAdTypeSupported; null or any other value
     * gives false.
     */
    fun checkAdType(adtype: String?) = isAdTypeSupported(adtype)
    /**
     * The JvmName rename keeps this getter from clashing on the JVM with the explicit getGameJson
     * function below, which returns the same object.
     */
    var gameJson: JSONObject @JvmName("gameJsonValue") get() = gameJsonObject; set(value) { gameJsonObject = value }
    fun getGameJson() = gameJsonObject
    var jumpJson: JSONObject @JvmName("jumpJsonValue") get() = jumpJsonObject; set(value) { jumpJsonObject = value }
    fun getJumpJson() = jumpJsonObject
    fun getGameAdDialog() = gameAdDialog
    fun getJumpDialog() = jumpDialog
    @JvmName("normalAdDialogOf") fun getNormalAdDialog() = normalAdDialog
    fun setFileChooserCallback(callback: ValueCallback<Array<Uri>>?) { fileChooserCallback = callback }
    /**
     * These one-line wrappers expose the private helpers under public names; each forwards its
     * arguments unchanged and returns what the helper returns.
     */
    fun openImageChooserStatic(fragment: Fragment, intent: Intent?) = openImageChooser(fragment, intent)
    fun setupWebView(fragment: Fragment, webview: ZmX5WebView, client: WebChromeClient) = setWebChromeClient(fragment, webview, client)
    fun loadH5PageDefaults(webView: ZmX5WebView, h5Url: String, bundle: Bundle?) = loadH5Page(webView, h5Url, bundle)
    fun callScheduleMorningReminder(advanceDays: Int) = scheduleMorningReminder(advanceDays)
    fun callScheduleAfternoonReminder(advanceDays: Int) = scheduleAfternoonReminder(advanceDays)
    fun callScheduleRedPacketRain(day: String, time: String) = scheduleRedPacketRain(day, time)
    fun callShowCustomerRender(any: Fragment, data: String, callback: ZmX5WebView.JsCallback<Any>?, webview: ZmX5WebView, group: ViewGroup) = showCustomerRender(any, data, callback, webview, group)
    fun callShowExchangeDialog(any: Fragment, data: String, callback: ZmX5WebView.JsCallback<Any>, webview: ZmX5WebView) = showExchangeDialog(any, data, callback, webview)
    fun callShowGameAdDialog(any: Fragment, gameCoin: GameCoinEntity?, gameModel: GameViewModel, webview: ZmX5WebView) = showGameAdDialog(any, gameCoin, gameModel, webview)
    fun callShowJumpAdDialog(any: Fragment, gameCoin: GameCoinEntity?, gameModel: GameViewModel, webview: ZmX5WebView) = showJumpAdDialog(any, gameCoin, gameModel, webview)
    fun callShowLotteryFailDialog(any: Fragment, coinUpdate: Int) = showLotteryFailDialog(any, coinUpdate)
    fun callShowNewcomerDialog(any: Fragment) = showNewcomerDialog(any)
    fun callShowNormalAd(any: Fragment, data: String, gameModel: GameViewModel, callback: ZmX5WebView.JsCallback<Any>?, webview: ZmX5WebView) = showNormalAdDialog(any, data, gameModel, callback, webview)
    fun callShowSignInDialog(any: Fragment, data: String, callback: ZmX5WebView.JsCallback<Any>, webview: ZmX5WebView) = showSignInDialog(any, data, callback, webview)
    fun callShowSignInDialog2(any: Fragment, data: String, callback: ZmX5WebView.JsCallback<Any>, webview: ZmX5WebView) = showSignInDialog2(any, data, callback, webview)

    /** The daily refresh for users who granted the calendar: the week's sign-in reminders again. */
    private fun refreshCalendarData() {
        (0..6).forEach { scheduleMorningReminder(it) }
        // Only today's afternoon reminder is added, while the morning one is added for today and
        // each of the next six days.
        scheduleAfternoonReminder(0)
    }

    /**
     * Each dialog is created once here and then reused; the show methods dismiss an instance that
     * is still added before configuring it again.
     */
    init {
        logTag = "RRX5WebViewHelper"
        fileChooserRequestCode = 10000
        logTag = "RRX5WebViewHelper"
        gameAdDialog = GameAdDialog.newInstance()
        jumpDialog = JumpDialog.newInstance()
        newcomerDialog = NewcomerDialog.newInstance()
        fileChooserRequestCode = 10000
        lotteryFailDialog = LotteryFailAdDialog.newInstance()
        exchangeDism = object : ExchangeDialog.OnDismissListener {
            override fun onDismiss() {
                ShoesReawrdLiveData.refresh();
            }

        }
        customerRenderDism = object : CustomerRenderDialog.DismissListener {
            override fun onDismiss() {
                ShoesReawrdLiveData.refresh();
            }

        }
        exchangeDialog = ExchangeDialog.newInstance()
        customerRenderDialog = CustomerRenderDialog.newInstance()
        onlyCustomerRenderDialog = OnlyCustomerRenderDialog.getInstance()
        checkInDialog = CheckInDialog.newInstance()
        normalAdDialog = NormalAdDialog.getInstance()
    }

    /**
     * let does not filter null here, so a null adtype just fails all three comparisons and yields
     * false.
     */
    private fun isAdTypeSupported(adtype: String?): Boolean = adtype.let {
        (it == "app_activity_video3") || (it == "app_activity_chaping") || (it == "app_activity_dialog4")
    }

    /**
     * Builds today's date shifted by advanceDays, at 08:30:00 local time; milliseconds carry over
     * from the current instant because they are never reset. For example, advanceDays 2 gives two
     * days from now at 08:30:00, and a negative value gives a past day.
     */
    private fun scheduleMorningReminder(advanceDays: Int) {
        val calendar = GregorianCalendar()
        calendar.time = Date()
        calendar.add(Calendar.DATE, advanceDays)
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 30)
        calendar.set(Calendar.SECOND, 0)
        val currentTime = calendar.time
        // The start time goes in as epoch milliseconds; the event uses AdPresenter.currentActivity
        // as its context.
        ReminderScheduler.addCalendarEvent(AdPresenter.currentActivity, "【乐动前行】手指点一点，奖励轻松得，勤签到快提现", "【乐动前行】签到啦，大把金币等你来拿，还能翻倍哦", currentTime.time, 10);
    }

    /**
     * Same construction as scheduleMorningReminder but fixed at 15:30:00; advanceDays 1 gives
     * tomorrow at 15:30:00.
     */
    private fun scheduleAfternoonReminder(advanceDays: Int) {
        val calendar = GregorianCalendar();
        calendar.time = Date()
        calendar.add(Calendar.DATE, advanceDays);
        calendar.set(Calendar.HOUR_OF_DAY, 15);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        val currentTime = calendar.getTime();
        ReminderScheduler.addCalendarEvent(AdPresenter.currentActivity, "【乐动前行】幸运大转盘，看图猜答案，动手动脑赢金币", "【乐动前行】赚金币活动火热进行中，赶快来参加~~", currentTime.time, 10);
    }

    /**
     * day picks the date and time supplies the clock time, which must match HH:mm:ss or
     * SimpleDateFormat.parse throws ParseException.
     */
    private fun scheduleRedPacketRain(day: String, time: String) {
        val calendar = GregorianCalendar()
        calendar.time = Date()
        // Only the 明日 label moves the date one day ahead; 今日 and every other value keep today.
        when (day) {
            "今日" -> calendar.add(Calendar.DATE, 0)
            "明日" -> calendar.add(Calendar.DATE, 1)
            else -> calendar.add(Calendar.DATE, 0)
        }
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        // Only the hour, minute and second of the parsed time are copied below, so its placeholder
        // date part is ignored. For example, "20:00:00" yields 20:00:00 on the chosen day.
        val cal = Calendar.getInstance()
        cal.time = sdf.parse(time)
        calendar.set(Calendar.HOUR_OF_DAY, cal[Calendar.HOUR_OF_DAY])
        calendar.set(Calendar.MINUTE, cal[Calendar.MINUTE])
        calendar.set(Calendar.SECOND, cal[Calendar.SECOND])
        val currentTime = calendar.time
        ReminderScheduler.addCalendarEvent(AdPresenter.currentActivity, "【乐动前行】超级红包雨，瓜分100万，每天整点不间断！", "超级红包雨，瓜分100万，每天整点不间断！", currentTime.time, 10)
    }

    /**
     * A caller-supplied intent is used unchanged; with null, a GET_CONTENT intent for openable
     * images is built instead.
     */
    private fun openImageChooser(any: Fragment, initialIntent: Intent?) {
        var imageIntent = initialIntent
        if (imageIntent == null) {
            imageIntent = Intent(Intent.ACTION_GET_CONTENT)
            imageIntent.addCategory(Intent.CATEGORY_OPENABLE)
            imageIntent.type = "image/*"
        }
        // The result arrives in the fragment's onActivityResult, which has to pass it to
        // handleFileChooserResult for the page to receive the chosen files.
        any.startActivityForResult(
            Intent.createChooser(imageIntent, "Image Chooser"),
            fileChooserRequestCode
        )
    }

    /**
     * Requests only the calendar permissions not yet granted. If both are already granted and the
     * system and rationale checks pass, the week's reminders are scheduled at once.
     */
    private fun requestCalendarPermissions(any: Fragment) {
        val permissions = arrayOf(WRITE_CALENDAR, READ_CALENDAR)
        // Returns the subset of the two calendar permissions that RxPermissions reports as not
        // granted, in the order of permissions; empty when both are granted.
        fun getDeniedPermissions(rxPermissions: RxPermissions): Array<out String> {
            val deniedPermissionArray: MutableList<String> = java.util.ArrayList()
            for (permission in permissions) {
                if (!rxPermissions.isGranted(permission)) {
                    deniedPermissionArray.add(permission)
                }
            }
            return deniedPermissionArray.toTypedArray()
        }

        val rxPermissions = RxPermissions(any)
        val deniedPermissions = getDeniedPermissions(rxPermissions)
        if (deniedPermissions.isNotEmpty()) {
            // requestEach emits one result per requested permission; buffer(2) collects them into
            // one list, and when only one permission was requested the shorter list is emitted as
            // the stream completes.
            rxPermissions.requestEach(*deniedPermissions).buffer(permissions.size).subscribeBy(
                onError = PermissionErrorHandler,
                onNext = RefreshCalendarResultHandler(rxPermissions)
            )
        } else {
            FileLogger.tag("Permissions").debug("requestPermission onSuccess")
            FileLogger.tag("Calendar").debug("requestPermission onSuccess")
            // Both flags are true here because the denied list was empty; the deeper checks follow
            // before any reminder is written.
            val isWCG = rxPermissions.isGranted(WRITE_CALENDAR)
            val isRCG = rxPermissions.isGranted(READ_CALENDAR)
            if (isWCG && isRCG) {
                // Runtime grant alone is not enough: the calendar operation checks in
                // CalendarPermissionConfig must also pass, neither permission may be revoked, and
                // no rationale may be pending.
                val w = CalendarPermissionConfig.hasPermission(BaseActivity.activity2, CalendarPermissionConfig.writeCalendarOp())
                val r = CalendarPermissionConfig.hasPermission(BaseActivity.activity2, CalendarPermissionConfig.readCalendarOp())
                if (w && r && !rxPermissions.isRevoked(READ_CALENDAR) && !rxPermissions.isRevoked(WRITE_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, READ_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, WRITE_CALENDAR)
                ) {
                    // Scheduling is posted to the main dispatcher on GlobalScope, so it is not
                    // tied to the fragment's lifecycle.
                    GlobalScope.launch(Dispatchers.Main) { refreshCalendarData() }
                }
            }
        }
    }

    /**
     * Sends the page URL's query parameters to the report service only when a report parameter is
     * present and is neither empty nor "0".
     */
    private fun reportUrlParams(loadUrl: String?) {
        val uri = Uri.parse(loadUrl)
        // Non-hierarchical URIs have no query to read, so they are skipped.
        if (uri?.isHierarchical != true) return
        val report = uri.getQueryParameter("report")
        if (report.isNullOrEmpty() || report == "0") return
        val params = mutableMapOf<String, String>()
        // queryParameterNames holds each key once and getQueryParameter returns that key's first
        // value, so a repeated key reports only its first value. For example, "p?report=1&a=2&a=3"
        // sends report=1 and a=2.
        uri.queryParameterNames?.forEach { key ->
            uri.getQueryParameter(key)?.also { value ->
                params[key] = value
            }
        }
        kue(Custom.instance).report(ReportConfig(params))
    }

    /**
     * Answers 0 when no activity is current; otherwise the JSON decides between the single-ad
     * dialog (type 0) and the reward dialog (any other type). A malformed JSON string makes the
     * JSONObject constructor throw JSONException, which is not caught here.
     */
    private fun showCustomerRender(any: Fragment, wvjbCallBack: String, wvjbCallback: ZmX5WebView.JsCallback<Any>?, wvjbHandler: ZmX5WebView, contentLayout: ViewGroup) {
        if (AdPresenter.currentActivity == null) {
            wvjbCallback?.onResult(0)
            return
        }
        val reward = JSONObject(wvjbCallBack)
        // 奖励金币
        val coin = if (reward.has("coin")) reward.getInt("coin") else 0
        // 按钮文案
        val text = if (reward.has("buttonText")) reward.getString("buttonText") else ""
        // 广告类型
        val type = if (reward.has("type")) reward.getInt("type") else 0
        // 广告回调
        val callBack = if (reward.has("callBack")) reward.getString("callBack") else ""
        // 弹窗广告位id
        val dialogAdName = if (reward.has("dialogAdName")) reward.getString("dialogAdName") else ""
        // 激励视频广告位id
        val vedioAdName = if (reward.has("vedioAdName")) reward.getString("vedioAdName") else ""
        Logger.tag("WVJBWebViewHelper").info("============type==$type=====callback==$callBack===dialogAdName===$dialogAdName")
        // In this branch wvjbCallback is never answered; the page is told the outcome only through
        // the named JS callBack when the ad slot is switched off, or through
        // CustomerRenderCloseAction.
        if (type == 0) {
            if (!AdSwitch.isAdEnabled(dialogAdName)) {
                wvjbHandler.callJs(callBack)
                return
            }
            // Dismissing an instance that is still added comes first because the same fragment
            // object is shown again below.
            if (onlyCustomerRenderDialog.isAdded) onlyCustomerRenderDialog.dismissAllowingStateLoss()
            onlyCustomerRenderDialog.sspName= dialogAdName
            onlyCustomerRenderDialog.rawCallback= CustomerRenderCloseAction(wvjbHandler, callBack)
            onlyCustomerRenderDialog.isCancelable = false
            // Shown directly with fragmentManager rather than queued in the dialog pool; with no
            // fragment manager, nothing is shown.
            any.fragmentManager?.let { onlyCustomerRenderDialog.show(it, "onlyCustomer") }
        } else {
            if (customerRenderDialog.isAdded) customerRenderDialog.dismissAllowingStateLoss()
            // The check-in dialog is closed too, so the reward dialog does not stack on top of it.
            if (checkInDialog.isAdded) checkInDialog.dismissAllowingStateLoss()
            customerRenderDialog.setDismissListener(customerRenderDism)
            customerRenderDialog.coinAmount= coin
            customerRenderDialog.doubleButtonText= text
            // The JSON type value is passed into extraCoins as it stands.
            customerRenderDialog.extraCoins= type
            customerRenderDialog.adConfig= dialogAdName
            customerRenderDialog.extraInfo= vedioAdName
            customerRenderDialog.doubleCallback= DoubleCallbackAction(wvjbHandler, callBack)
            customerRenderDialog.isCancelable = false
            any.fragmentManager?.let { customerRenderDialog.show(it, "exchange") }
            // Reports 1 as soon as the show call is made, whether or not a fragment manager was
            // available.
            wvjbCallback?.onResult(1)
        }
    }

    /**
     * Like showCustomerRender, but the dialog is queued in the "main" dialog pool at priority 1
     * instead of shown directly, and its close action reports to the page through
     * LotteryAdCloseAction.
     */
    private fun showExchangeDialog(any: Fragment, wvjbCallBack: String, wvjbCallback: ZmX5WebView.JsCallback<Any>, wvjbHandler: ZmX5WebView) {
        if (AdPresenter.currentActivity == null) {
            wvjbCallback.onResult(0)
        } else {
            val reward = JSONObject(wvjbCallBack)
            // 奖励金币
            val coin = if (reward.has("coin")) reward.getInt("coin") else 0
            // 按钮文案
            val text = if (reward.has("buttonText")) reward.getString("buttonText") else ""
            // 广告类型
            val type = if (reward.has("type")) reward.getInt("type") else 0
            if (exchangeDialog.isAdded) exchangeDialog.dismissAllowingStateLoss()
            if (checkInDialog.isAdded) checkInDialog.dismissAllowingStateLoss()
            exchangeDialog.setDismissListener(exchangeDism)
            exchangeDialog.setCoinAmount(coin);
            exchangeDialog.setButtonText(text);
            exchangeDialog.setType(type);
            // The double action gets only the type; the close action gets the web view so it can
            // reach the page.
            exchangeDialog.setOnDouble(LotteryDialogAction(type));
            exchangeDialog.setOnClose(LotteryAdCloseAction(wvjbHandler))
            exchangeDialog.isCancelable = false
            any.fragmentManager?.also {
                DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(exchangeDialog, "exchange", it, 1))
            }
            // Reports 1 once the dialog is enqueued, before the pool has actually displayed it.
            wvjbCallback.onResult(1)
        }
    }

    /**
     * Reads gameJsonObject with getString and getBoolean, so "energy" and "isSuccess" must be
     * present or JSONException is thrown; gameJson must have been set first. A null gameCoin shows
     * 0 coins.
     */
    private fun showGameAdDialog(any: Fragment, gameCoin: GameCoinEntity?, gameModel: GameViewModel, wvjbHandler: ZmX5WebView) {
        if (gameAdDialog.isAdded)
            gameAdDialog.dismissAllowingStateLoss()
        gameAdDialog.setOnDismiss(ShowGameAdAction);
        gameAdDialog.setOnConfirm(GameAdSuccessAction(gameModel, wvjbHandler));
        gameAdDialog.setCoin(gameCoin?.coin ?: 0)
        gameAdDialog.setEnergy(gameJsonObject.getString("energy"))
        gameAdDialog.setSuccess(gameJsonObject.getBoolean("isSuccess"))
        any.fragmentManager?.also {
            DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(gameAdDialog, "shoesGame", it, 1))
        }
    }

    /**
     * Unlike showGameAdDialog, every jumpJsonObject key here has a default, so missing keys give 0
     * or an empty string rather than an exception.
     */
    private fun showJumpAdDialog(any: Fragment, gameCoin: GameCoinEntity?, gameModel: GameViewModel, wvjbHandler: ZmX5WebView) {
        if (jumpDialog.isAdded)
            jumpDialog.dismissAllowingStateLoss()
        jumpDialog.setOnDismiss(ShowJumpAdAction);
        jumpDialog.setOnConfirm(JumpAdSuccessAction(gameModel, wvjbHandler));
        jumpDialog.setCoin(gameCoin?.coin ?: 0)
        jumpDialog.setType(if (jumpJsonObject.has("type")) jumpJsonObject.getInt("type") else 0);
        jumpDialog.setActivityId(if (jumpJsonObject.has("activityId")) jumpJsonObject.getString("activityId") else "");
        jumpDialog.setButtonText(if (jumpJsonObject.has("buttonText")) jumpJsonObject.getString("buttonText") else "");
        jumpDialog.setVideoAdName(if (jumpJsonObject.has("vedioAdName")) jumpJsonObject.getString("vedioAdName") else "");
        jumpDialog.setDialogAdName(if (jumpJsonObject.has("dialogAdName")) jumpJsonObject.getString("dialogAdName") else "");
        any.fragmentManager?.also {
            DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(jumpDialog, "showJump", it, 1))
        }
    }

    /**
     * Shows the magnitude of the coin change, so -30 and 30 both display 30; abs leaves
     * Int.MIN_VALUE negative because its positive value overflows Int.
     */
    private fun showLotteryFailDialog(any: Fragment, coinUpdate: Int) {
        if (lotteryFailDialog.isAdded)
            lotteryFailDialog.dismissAllowingStateLoss()
        lotteryFailDialog.setCoin(abs(coinUpdate));
        any.fragmentManager?.also {
            DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(lotteryFailDialog, "shoesGame", it, 1))
        }
    }

    /**
     * The coin text comes from the stored "NEWCOMER_COIN" preference, empty when unset; the dialog
     * shares the "shoesGame" tag with the game and lottery dialogs.
     */
    private fun showNewcomerDialog(any: Fragment) {
        if (newcomerDialog.isAdded)
            newcomerDialog.dismissAllowingStateLoss()
        newcomerDialog.setSource("todaytask");
        newcomerDialog.setCoin(preferences(Custom.instance).getString("NEWCOMER_COIN", "") ?: "")
        any.fragmentManager?.also {
            DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(newcomerDialog, "shoesGame", it, 1))
        }
    }

    /**
     * Answers 0 without an activity; otherwise fills the shared normal-ad dialog from the JSON,
     * with missing keys defaulting to 0 or an empty string, queues it and answers 1.
     */
    private fun showNormalAdDialog(any: Fragment, wvjbCallBack: String, gameModel: GameViewModel, wvjbCallback: ZmX5WebView.JsCallback<Any>?, wvjbHandler: ZmX5WebView) {
        if (AdPresenter.currentActivity == null) {
            wvjbCallback?.onResult(0)
        } else {
            val reward = JSONObject(wvjbCallBack)
            // 奖励金币
            val coin = if (reward.has("coin")) reward.getInt("coin") else 0
            // 广告类型
            val type = if (reward.has("type")) reward.getInt("type") else 0
            // 按钮文案
            val text = if (reward.has("buttonText")) reward.getString("buttonText") else ""
            // 弹窗广告位id
            val dialogAdName = if (reward.has("dialogAdName")) reward.getString("dialogAdName") else ""
            // 激励视频广告位id
            val vedioAdName = if (reward.has("vedioAdName")) reward.getString("vedioAdName") else ""
            val activityId = if (reward.has("activityId")) reward.getString("activityId") else ""
            val callBack = if (reward.has("callBack")) reward.getString("callBack") else ""
            val closeCallBack = if (reward.has("closeCallBack")) reward.getString("closeCallBack") else ""
            val starNum = if (reward.has("starNum")) reward.getInt("starNum") else 0
            if (normalAdDialog.isAdded)
                normalAdDialog.dismissAllowingStateLoss()
            normalAdDialog.setCoin(coin)
            normalAdDialog.setType(type)
            normalAdDialog.setActivityId(activityId)
            normalAdDialog.setButtonText(text)
            normalAdDialog.setVideoAdName(vedioAdName)
            normalAdDialog.setDialogAdName(dialogAdName)
            normalAdDialog.setStarNum(starNum)
            normalAdDialog.setOnDismiss(ShowNormalAdAction)
            // Confirm and reward are both wired to callBack, while close uses the separate
            // closeCallBack below.
            normalAdDialog.setOnConfirm(NormalAdResultAction(wvjbHandler, callBack))
            if (activityId == "fangkuai_clear") {
            }
            normalAdDialog.setOnClose(NormalAdResultHandler(wvjbHandler, closeCallBack))
            // The reward action also receives the type and the game view model, which the other
            // actions do not.
            normalAdDialog.setOnReward(NormalAdActionHandler(type, wvjbHandler, callBack, gameModel))
            normalAdDialog.isCancelable = false
            any.fragmentManager?.also {
                DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(normalAdDialog, "normalad", it, 1))
            }
            wvjbCallback?.onResult(1)
        }
    }

    /**
     * Both "coin" and "type" are read with getInt and no default, so a missing or non-numeric
     * value jumps to the catch and answers "0". Results here are strings, not the Ints the other
     * show methods send.
     */
    private fun showSignInDialog(any: Fragment, wvjbCallBack: String, wvjbCallback: ZmX5WebView.JsCallback<Any>, wvjbHandler: ZmX5WebView) {
        try {
            val reward = JSONObject(wvjbCallBack)
            // 奖励金币
            val coin = reward.getInt("coin")
            // 广告类型
            val type = reward.getInt("type")
            if (exchangeDialog.isAdded)
                exchangeDialog.dismissAllowingStateLoss()
            if (checkInDialog.isAdded)
                checkInDialog.dismissAllowingStateLoss()
            checkInDialog.setDismissListener(exchangeDism)
            checkInDialog.setCoin(coin)
            checkInDialog.setButtonText("金币翻倍")
            // The double and close actions are set on the shared check-in dialog instance, which
            // showSignInDialog2 reuses.
            checkInDialog.setOnDouble(SignInActionHandler(type))
            checkInDialog.setOnClose(SignInDismissHandler(wvjbHandler))
            checkInDialog.isCancelable = false
            any.fragmentManager?.also {
                DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(checkInDialog, "checkIn", it, 1))
            }
            wvjbCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbCallback.onResult("0")
        }
    }

    /**
     * Needs only "coin". It sets an empty button text and no double or close action, on the same
     * checkInDialog instance that showSignInDialog configures.
     */
    private fun showSignInDialog2(any: Fragment, wvjbCallBack: String, wvjbCallback: ZmX5WebView.JsCallback<Any>, wvjbHandler: ZmX5WebView) {
        try {
            val reward = JSONObject(wvjbCallBack)
            // 奖励金币
            val coin = reward.getInt("coin")
            if (exchangeDialog.isAdded)
                exchangeDialog.dismissAllowingStateLoss()
            if (checkInDialog.isAdded)
                checkInDialog.dismissAllowingStateLoss()
            checkInDialog.setDismissListener(exchangeDism)
            checkInDialog.setCoin(coin)
            checkInDialog.setButtonText("")
            checkInDialog.isCancelable = false
            any.fragmentManager?.also {
                DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(checkInDialog, "checkIn", it, 1))
            }
            wvjbCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbCallback.onResult("0")
        }
    }

    /**
     * An empty h5Url falls back to the bundle's "url" entry; if both are empty, nothing is loaded
     * or reported and jumpParamFound keeps its old value.
     */
    fun loadH5Page(webView: ZmX5WebView, h5Url: String, bundle: Bundle?, reload: Boolean = true) {
        var wvjbTitle: String? = h5Url
        if (TextUtils.isEmpty(wvjbTitle))
            wvjbTitle = bundle?.getString("url")
        if (wvjbTitle.isNullOrEmpty())
            return
        val jumpParam = "jumpyket6=2"
        // The marker is stripped whether it follows "&" or "?". For example, "a?x=1&jumpyket6=2"
        // becomes "a?x=1". If it was the first of several parameters, as in "a?jumpyket6=2&x=1",
        // the result is "a?x=1".
        if (wvjbTitle.contains(jumpParam)) {
            // Must run before registerHandlers for the bridge client to see this flag, since
            // registerHandlers copies its current value.
            jumpParamFound = true
            wvjbTitle = wvjbTitle.replace("?$jumpParam&", "?").replace(Regex("&$jumpParam|\\?$jumpParam"), "")
        } else
            jumpParamFound = false
        // With reload false the URL is still cleaned, the flag updated and the parameters
        // reported; only loading is skipped.
        if (reload)
            webView.loadUrl(wrapWebviewUrl(wvjbTitle))
        // Reports the cleaned URL, so the jump marker never appears among the reported parameters.
        reportUrlParams(wvjbTitle)
    }

    /**
     * Returns true for any result carrying fileChooserRequestCode, even when no callback is
     * pending, so callers can treat it as consumed; a null or different request code returns
     * false.
     */
    fun handleFileChooserResult(requestCode: Int?, resultCode: Int?, intent: Intent?): Boolean {
        if (requestCode != fileChooserRequestCode)
            return false
        fileChooserCallback?.also {
            // Only RESULT_OK is parsed; a null parse result becomes an empty array, while
            // cancellation passes null to the callback.
            if (resultCode != null && resultCode == Activity.RESULT_OK) {
                val results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent) ?: arrayOf()
                it.onReceiveValue(results)
            } else
                it.onReceiveValue(null)
            // Cleared after one delivery, so a second result with the same code reaches no
            // callback.
            fileChooserCallback = null
        }
        return true
    }

    /**
     * Calls the page's JavaScript function by name; the page must define it.
     */
    fun stopMusic(webview: ZmX5WebView) {
        webview.callJs("stopMusic")
    }

    fun startMusic(webview: ZmX5WebView) {
        webview.callJs("startMusic")
    }

    /**
     * History is cleared before reloading, so back navigation cannot return to earlier pages once
     * the reload is done.
     */
    fun reloadWebView(webview: ZmX5WebView?) {
        webview?.clearHistory()
        webview?.reload()
    }

    /**
     * Configures playback and rendering, registers every bridge handler under its JavaScript name,
     * and observes the game view model's live data for as long as the fragment's lifecycle allows.
     */
    fun registerHandlers(fragment: Fragment, webview: ZmX5WebView, root_view: ViewGroup, webViewClient: WebViewClient? = null, referer: String? = null) {
        // lazy only defers creation until first read, and lazyOf(gameModel) reads it at once, so
        // the view model is obtained when the first handler that needs it is registered.
        val gameModel by lazy {
            ViewModelProviders.of(fragment).get(GameViewModel::class.java)
        }
        // Lets page audio and video play without a tap.
        webview.settings.mediaPlaybackRequiresUserGesture = false
        webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webview.registerHandler("payByWX", IgnoredHandler)
        webview.registerHandler("soundEffect", ResetHandler)
        webview.registerHandler("goBack", ServiceReloadHandler)
        webview.registerHandler("goWebViewPage", CustomerServiceHandler)
        webview.registerHandler("bindWx", MineServiceStatusHandler)
        webview.registerHandler("setValue", SavePreferenceHandler)
        webview.registerHandler("signInShowDialog", FragmentBridgeHandler(fragment, webview))
        webview.registerHandler("signInShowDialog2", FragmentCallbackHandler(fragment, webview))
        // Receives jumpParamFound by value, so a later loadH5Page that changes the flag does not
        // affect this client.
        webview.customWebViewClient = BridgeWebViewClient(webViewClient, jumpParamFound, AdUrlCallback(fragment, root_view))
        webview.registerHandler("signInVideoAd", SignInVideoAdHandler(fragment, root_view, webview))
        webview.registerHandler("videoAd", VideoTaskHandler(fragment, root_view, webview));
        webview.registerHandler("valueGet", SpValueHandler<Any, Any>())
        webview.registerHandler("shareTextToWx", InviteCodeHandler<Any, Any>(lazyOf(gameModel)))
        // Share QR data and the game coin streams below are observed with the fragment as
        // lifecycle owner, so observation stops when that fragment is destroyed.
        gameModel.shareQrcodeData.observe(fragment, SharePictureObserver<Any>(webview))
        webview.registerHandler("newShareTextToWx", ShareHandler)
        webview.registerHandler("taskNotify", CalendarPermissionHandler)
        webview.registerHandler("redBoxRainNotify", CalendarPermissionRequestHandler)
        webview.registerHandler("refreshTaskPage", TaskServiceHandler<Any, Any>())
        webview.registerHandler("updateBalance", NoopHandler)
        webview.registerHandler("showDialog", WvjbResponseHandler(fragment, webview))
        webview.registerHandler("showGuessDialog", VideoAdLoadHandler(fragment, root_view, webview))
        webview.registerHandler("showTaskTab", BottomNavigationHandler)
        webview.registerHandler("jumpBrowser", OpenBrowserHandler<Any, Any>())
        webview.registerHandler("downloadAPK", DownloadHandler)
        webview.registerHandler("jumpWebView", LongUrlHandler<Any, Any>())
        webview.registerHandler("bigDataOnEvent", BigDataReportHandler)
        webview.registerHandler("sspEvent", StrategyReportHandler)
        webview.registerHandler("pushUrl", NavigateRouteHandler)
        webview.registerHandler("pushUri", UrlReportHandler)
        webview.registerHandler("copyText", ClipboardCopyHandler)
        webview.registerHandler("checkLogin", LoginStateBridge)
        webview.registerHandler("checkLoginForLogin", LoginRedirectBridge)
        webview.registerHandler("refreshAndClear", ReloadBridge(webview))
        webview.registerHandler("requestPermissions", PhonePermissionBridge)
        webview.registerHandler("getEquipmentInformation", DeviceInfoBridge)
        webview.registerHandler("showGameAdVedio", GameVideoHandler(fragment, root_view, webview));
        webview.registerHandler("showGameAdDialog", GameLevelBridge(lazyOf(gameModel), fragment, webview))
        webview.registerHandler("showJumpAdDialog", GameLevelInfoBridge(lazyOf(gameModel)))
        gameModel.jumpCoinData.observe(fragment, CoinRefreshObserver(fragment, lazyOf(gameModel), webview))
        gameModel.jumpDoubleCoinData.observe(fragment, CoinInfoObserver<Any>())
        gameModel.winCoinData.observe(fragment, CoinUpdateObserver(fragment, lazyOf(gameModel), webview))
        gameModel.winDoubleCoinData.observe(fragment, CoinLiveDataObserver);
        webview.registerHandler("evokeApplet", AutoDownloadHandler(webview))
        webview.registerHandler("showNewComerDialog", FragmentActionHandler(fragment))
        webview.registerHandler("showNormalAdDialog", ViewModelActionHandler(fragment, lazyOf(gameModel), webview))
        webview.registerHandler("showNormalAdVideo", NormalAdVideoHandler(fragment, root_view, webview))
        webview.registerHandler("showChaPingAd", ChaPingAdHandler(fragment, root_view, webview))
        webview.registerHandler("showCustomerRenderAdDialog", RenderAdDialogHandler(fragment, webview, root_view))
        webview.registerHandler("showLotteryFailDialog", CoinRewardHandler(fragment))
        webview.registerHandler("callPhone", CallPhoneHandler)
        webview.registerHandler("updateCoin", CoinRefreshHandler<Any, Any>())
        webview.registerHandler("fankuaiWin", FankuaiWinHandler)
        webview.registerHandler("fankuaiAdView", FankuaiAdViewHandler)
        webview.registerHandler("setWidgetToHome", LoginGateHandler(lazyOf(gameModel)))
        gameModel.taskUpdateData.observe(fragment, TaskServiceRefreshObserver)
    }

    /**
     * File-chooser requests from the page are routed through FileChooserClient, which wraps the
     * given client; results come back through handleFileChooserResult.
     */
    fun setWebChromeClient(fragment: Fragment, webview: ZmX5WebView, webChromeClient: WebChromeClient) {
        webview.customWebChromeClient = FileChooserClient(fragment, webChromeClient)
    }

    /**
     * Watches ad state for the URL's "adname" query parameter, using BaseActivity.activity2 as
     * lifecycle owner rather than the fragment. The destroy observer is added to the fragment on
     * every call, even when no ad name is found.
     */
    fun showAd(loadUrl: String, fragment: Fragment, container: ViewGroup) {
        val uri = Uri.parse(loadUrl)
        // Non-hierarchical URLs, and ones without an adname, skip the ad observation entirely.
        if (uri?.isHierarchical == true) {
            val adName = uri.getQueryParameter("adname") ?: ""
            Logger.tag(logTag).info("adname= \"" + adName + "\", " + "loadUrl = \"" + loadUrl + "\"")
            if (adName.isNotEmpty()) {
                AdRepository.getLiveData(adName)?.also{
                    it.observe(BaseActivity.activity2, AdStateObserver(container))
                }
            }
        }
        fragment.lifecycle.addObserver(AdDestroyObserver(fragment))
    }

    @SuppressLint("SimpleDateFormat")
    fun requestCalendarOnceADay(fragment: Fragment) {
        if (AdPresenter.currentActivity == null || !fragment.isAdded || fragment.isHidden || !fragment.isVisible || fragment.isDetached || fragment.isRemoving || !fragment.isResumed) return
        val rxPermissions = RxPermissions(fragment)
        // Returns without prompting, so this path never asks for a permission the user has not
        // already granted.
        if (!rxPermissions.isGranted(WRITE_CALENDAR) || !rxPermissions.isGranted(READ_CALENDAR)) return
        val w = CalendarPermissionConfig.hasPermission(BaseActivity.activity2, CalendarPermissionConfig.writeCalendarOp())
        val r = CalendarPermissionConfig.hasPermission(BaseActivity.activity2, CalendarPermissionConfig.readCalendarOp())
        if (!w || !r || rxPermissions.isRevoked(READ_CALENDAR) || rxPermissions.isRevoked(WRITE_CALENDAR) || ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, READ_CALENDAR) || ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, WRITE_CALENDAR)) return
        val preKey = "ONCEADAY"
        // The stored value is the yyyy-MM-dd text of the last run; comparing strings means any
        // change of day triggers a refresh, including the device clock moving backward.
        val oldDate = preferences(Custom.instance).getString(preKey, "")
        val todayDate = SimpleDateFormat("yyyy-MM-dd")
        if (!oldDate.isNullOrBlank()) {
            // The new date is saved before requesting, so if the refresh then fails it is not
            // retried until the next day.
            if (oldDate != todayDate.format(Date())) {
                preferences(Custom.instance).edit {
                    putString(preKey, todayDate.format(Date()))
                }
                requestCalendarPermissions(fragment)
            }
        } else {
            preferences(Custom.instance).edit {
                putString(preKey, todayDate.format(Date()))
            }
            requestCalendarPermissions(fragment)
        }
    }
}
