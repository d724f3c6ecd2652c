/*
 * Connects an H5 game page hosted in a WVJBWebView to native Android code. registerHandlers maps
 * many JavaScript handler names to native work such as reward dialogs, ad playback, sharing,
 * intents and calendar reminders. It also observes GameViewModel LiveData, so coin results that
 * arrive later open the matching dialog. State is held in this singleton: dialog instances are
 * reused across calls, gameJsonObject and jumpJsonObject carry a page request into the later
 * LiveData callback, and fileChooserCallback links the chooser started in setChromeClient to
 * handleFileChooserResult. Dialogs are never shown directly; they are queued in the "main"
 * DialogPool, and loadH5Url should run before registerHandlers because the web view client reads
 * jumpTokenFound when it is built.
 */
package com.weldeza.module.task.component

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import ads.core.AdManager
import ads.core.AdView
import app.analytics.ReminderScheduler
import app.sdk.EventReporter
import app.support.CalendarPermissionConfig
import com.base.common.BaseActivity
import com.base.common.Custom
import com.base.common.util.DialogPool
import com.tbruyelle.rxpermissions2.RxPermissions
import com.weldeza.module.task.data.GameCoinEntity
import com.weldeza.module.task.viewmodel.GameViewModel
import lib.base.common.router.AdPresenter
import lib.base.app.util.DialogPoolHolder
import lib.base.common.log.Logger
import component.CheckInDialog
import component.ExchangeDialog
import component.GameAdDialog
import component.JumpDialog
import component.LotteryFailAdDialog
import component.NewcomerDialog
import component.NormalAdDialog
import configs.getSp
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.ShoesReawrdLiveData
import org.json.JSONException
import org.json.JSONObject
import lib.base.common.log.Logger as Timber
import utils.webview.ZmWebViewClient
import utils.webview.appendGoIndex
import utils.webview.reportJoinGame
import wendu.webviewjavascriptbridge.WVJBWebView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.abs

object GameWVJBWebViewHelper {

    /**
     * Gates checkToggle: while false, the page is always told 0, whatever value it asked for.
     */
    var musicEnabled = false
    /**
     * Written by loadH5Url and read only once, in registerHandlers, as ZmWebViewClient's
     * handleInternally flag, so a later load does not change a client that is already installed.
     */
    private var jumpTokenFound = false
    private val TAG = "WVJBWebViewHelper"
    private var gameAdDialog: GameAdDialog = GameAdDialog.newInstance()
    private var jumpDialog: JumpDialog = JumpDialog.newInstance()
    private var newcomerDialog: NewcomerDialog = NewcomerDialog.newInstance()
    /**
     * Written by the "showGameAdDialog" handler and read again when the dialog is built and when
     * its confirm button is clicked; reading it before any such message throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gameJsonObject: JSONObject
    /**
     * Written by the "showJumpAdDialog" handler and read later in showJumpAdDialog and its confirm
     * action, which run from the jumpCoinData observer; it must be set before that observer fires.
     */
    private lateinit var jumpJsonObject: JSONObject
    /**
     * handleFileChooserResult matches this code; results with any other request code are left to
     * the caller.
     */
    private val fileChooserRequestCode = 10000
    /**
     * The WebView's pending file callback, held only between onShowFileChooser and the activity
     * result; it is cleared after delivery so each request is answered once.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    var storedValue: String = ""
    var gameAdCount = 0
    var jumpAdCount = 0
    var lotteryAdCount = 0
    var normalAdCount = 0
    var mText = ""
    var mTop = 0
    var mBottom = 0
    var mLeft = 0
    var mRight = 0
    var mAlign = 13
    var mLastAlign = 13
    var gameAdLimit = 13
    var jumpAdLimit = 13
    var adView: AdView? = null
    var lotteryFailAdDialog: LotteryFailAdDialog = LotteryFailAdDialog.newInstance()
    /**
     * Shared by the exchange and check-in dialogs, so closing either one refreshes the reward
     * balance LiveData.
     */
    private val dismissListener = object : ExchangeDialog.OnDismissListener {
        override fun onDismiss() {
            ShoesReawrdLiveData.refresh()
        }
    }
    /**
     * A single instance reused for every exchange request; each show method dismisses an added
     * instance first because a DialogFragment cannot be added twice.
     */
    var exchangeDialog: ExchangeDialog = ExchangeDialog.newInstance()
    private var checkInDialog: CheckInDialog = CheckInDialog.newInstance()
    private var normalAdDialog: NormalAdDialog = NormalAdDialog.newInstance()

    /**
     * Adds a calendar reminder at 15:30:00 local time, `amount` days from now. The date is moved
     * first and the clock fixed afterwards, so amount 1 called on Monday at 22:00 gives Tuesday
     * 15:30. Milliseconds keep the current value because only hour, minute and second are set.
     */
    private fun scheduleAfternoonNotice(amount: Int) {
        val calendar = GregorianCalendar()
        calendar.time = Date()
        calendar.add(Calendar.DATE, amount)
        calendar.set(Calendar.HOUR_OF_DAY, 15)
        calendar.set(Calendar.MINUTE, 30)
        calendar.set(Calendar.SECOND, 0)
        val newUnpackingTime = calendar.time
        ReminderScheduler.addCalendarEvent(
            AdPresenter.currentActivity(),
            "【乐行天天】幸运大转盘，看图猜答案，动手动脑赢金币",
            "【乐行天天】赚金币活动火热进行中，赶快来参加~~",
            newUnpackingTime.time, 10
        )
    }

    /**
     * The first day label keeps today's date, the second adds one day, and any other value,
     * including an empty string, is treated as today.
     */
    private fun scheduleTimedNotice(day: String, time: String) {
        val calendar = GregorianCalendar()
        calendar.time = Date()
        when (day) {
            "今日" -> calendar.add(Calendar.DATE, 0)
            "明日" -> calendar.add(Calendar.DATE, 1)
            else -> calendar.add(Calendar.DATE, 0)
        }
        // The time must match "HH:mm:ss"; otherwise parse throws ParseException, which the
        // redBoxRainNotify handler catches. Only hour, minute and second are copied onto the
        // target day, so "20:00:00" with the next-day label gives tomorrow at 20:00:00.
        val format = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val targetCalendar = Calendar.getInstance()
        targetCalendar.time = format.parse(time)
        calendar.set(Calendar.HOUR_OF_DAY, targetCalendar.get(Calendar.HOUR_OF_DAY))
        calendar.set(Calendar.MINUTE, targetCalendar.get(Calendar.MINUTE))
        calendar.set(Calendar.SECOND, targetCalendar.get(Calendar.SECOND))
        val newUnpackingTime = calendar.time
        ReminderScheduler.addCalendarEvent(
            AdPresenter.currentActivity(),
            "【乐行天天】超级红包雨，瓜分100万，每天整点不间断！",
            "超级红包雨，瓜分100万，每天整点不间断！",
            newUnpackingTime.time, 10
        )
    }

    /**
     * Uses the intent from FileChooserParams when there is one; otherwise it falls back to
     * GET_CONTENT for openable images. It is started through the fragment, so the result returns
     * with fileChooserRequestCode, which handleFileChooserResult recognises.
     */
    private fun openImageChooser(fragment: Fragment, chooserIntent: Intent?) {
        val contentSelectionIntent = chooserIntent ?: Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "image/*"
        }
        val intent = Intent.createChooser(contentSelectionIntent, "Image Chooser")
        fragment.startActivityForResult(intent, fileChooserRequestCode)
    }

    /**
     * Collects the calendar permissions not yet granted. If none are missing, it checks the
     * app-op, revocation and rationale state again and then schedules tomorrow's morning and
     * afternoon reminders. Otherwise it requests the missing permissions and schedules only when
     * every result in the buffered batch is granted.
     */
    private fun requestCalendarPermission(fragment: Fragment) {
        val rxPermission = RxPermissions(fragment)
        val permissions = arrayOf(
            Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
        )
        val needGetPermission: MutableList<String> = ArrayList()
        for (permission in permissions) {
            if (!rxPermission.isGranted(permission)) {
                needGetPermission.add(permission)
            }
        }
        if (needGetPermission.isEmpty()) {
            //权限都已经被允许了
            Timber.tag("Permissions").d("requestPermission onSuccess")
            Timber.tag("Calendar").d("requestPermission onSuccess")
            if (rxPermission.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                rxPermission.isGranted(Manifest.permission.READ_CALENDAR)
            ) {
                // A runtime grant alone is not enough; the calendar app-ops must also allow read
                // and write. BaseActivity.currentActivity() must be non-null here, because the !!
                // throws otherwise.
                if (CalendarPermissionConfig.hasPermission(BaseActivity.currentActivity(), CalendarPermissionConfig.readOp()) &&
                    CalendarPermissionConfig.hasPermission(BaseActivity.currentActivity(), CalendarPermissionConfig.writeOp()) &&
                    !rxPermission.isRevoked(Manifest.permission.READ_CALENDAR) &&
                    !rxPermission.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity()!!, Manifest.permission.READ_CALENDAR) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity()!!, Manifest.permission.WRITE_CALENDAR)
                ) {
                    // Inserting into the calendar is I/O, so it runs on Dispatchers.IO in
                    // GlobalScope. That work is not tied to the fragment's lifecycle.
                    GlobalScope.launch(Dispatchers.IO) {
                        scheduleMorningNotice(1)
                        scheduleAfternoonNotice(1)
                    }
                }
            }
        } else {
            // buffer groups the per-permission results into one list, so onNext can require all of
            // them to be granted before scheduling.
            rxPermission
                .requestEach(*needGetPermission.toTypedArray())
                .buffer(permissions.size)
                .subscribeBy(
                    onError = {
                        Timber.tag("Calendar").d("requestPermission onException $it")
                    },
                    onNext = { permissionList ->
                        if (permissionList.all { it.granted }) {
                            //权限都已经被允许了
                            Timber.tag("Permissions").d("requestPermission onSuccess")
                            Timber.tag("Calendar").d("requestPermission onSuccess")
                            if (rxPermission.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                                rxPermission.isGranted(Manifest.permission.READ_CALENDAR)
                            ) {
                                if (CalendarPermissionConfig.hasPermission(BaseActivity.currentActivity(), CalendarPermissionConfig.readOp()) &&
                                    CalendarPermissionConfig.hasPermission(BaseActivity.currentActivity(), CalendarPermissionConfig.writeOp()) &&
                                    !rxPermission.isRevoked(Manifest.permission.READ_CALENDAR) &&
                                    !rxPermission.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                                    !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity()!!, Manifest.permission.READ_CALENDAR) &&
                                    !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity()!!, Manifest.permission.WRITE_CALENDAR)
                                ) {
                                    GlobalScope.launch(Dispatchers.IO) {
                                        scheduleMorningNotice(1)
                                        scheduleAfternoonNotice(1)
                                    }
                                }
                            }
                        }
                    }
                )
        }
    }

    /**
     * Reads coin, buttonText and type, using 0 or "" when a key is absent. It closes both dialogs
     * that share dismissListener, then configures and queues the exchange dialog. The page gets 1
     * when an activity exists (even if fragmentManager is null and nothing is queued) and 0 when
     * there is none; malformed JSON throws out of this method.
     */
    private fun showDialog(
        fragment: Fragment,
        data: String,
        wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any>,
        webview: WVJBWebView
    ) {
        if (AdPresenter.currentActivity() != null) {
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
            exchangeDialog.setDismissListener(dismissListener)
            exchangeDialog.setCoin(coin)
            exchangeDialog.setButtonText(buttonText)
            exchangeDialog.setType(type)
            exchangeDialog.setOnConfirmClick {
                Logger.tag("WebViewManager").d("exchange dialog confirm, type = $type")
            }
            exchangeDialog.setOnCloseClick {
                // The close button tells the page through its "dialogClose" handler.
                webview.callHandler("dialogClose")
            }
            exchangeDialog.isCancelable = false
            fragment.fragmentManager?.let {
                DialogPoolHolder.get("main")
                    .enqueue(DialogPool.PriorityDialog(exchangeDialog, "exchange", it, 1))
            }
            wvjbResponseCallback.onResult(1)
        } else {
            wvjbResponseCallback.onResult(0)
        }
    }

    /**
     * entity is null on the failed-level path, which shows 0 coins, and non-null when it comes
     * from winCoinData. "energy" and "isSuccess" are read with getString and getBoolean, so both
     * keys must be present in gameJsonObject or a JSONException is thrown.
     */
    private fun showGameAdDialog(
        fragment: Fragment,
        entity: GameCoinEntity?,
        model: GameViewModel,
        webview: WVJBWebView
    ) {
        if (gameAdDialog.isAdded) {
            gameAdDialog.dismissAllowingStateLoss()
        }
        gameAdDialog.setOnCloseClick {
            ShoesReawrdLiveData.refresh()
        }
        gameAdDialog.setOnConfirmClick {
            // Confirm asks the view model for doubled coins for the same level; winDoubleCoinData
            // then dismisses this dialog.
            model.winDoubleCoin(gameJsonObject.optInt("level"))
            webview.callHandler("winDoubleCoinClick")
        }
        gameAdDialog.setCoin(entity?.coin ?: 0)
        gameAdDialog.setEnergy(gameJsonObject.getString("energy"))
        gameAdDialog.setSuccess(gameJsonObject.getBoolean("isSuccess"))
        fragment.fragmentManager?.let {
            DialogPoolHolder.get("main")
                .enqueue(DialogPool.PriorityDialog(gameAdDialog, "shoesGame", it, 1))
        }
    }

    /**
     * Every optional key in jumpJsonObject falls back to 0 or "". The "vedioAdName" key is read
     * exactly as it is spelled here.
     */
    private fun showJumpAdDialog(
        fragment: Fragment,
        entity: GameCoinEntity?,
        model: GameViewModel,
        webview: WVJBWebView
    ) {
        if (jumpDialog.isAdded) {
            jumpDialog.dismissAllowingStateLoss()
        }
        jumpDialog.setOnCloseClick {
            ShoesReawrdLiveData.refresh()
        }
        jumpDialog.setOnConfirmClick {
            model.jumpDoubleCoin(jumpJsonObject.optInt("level"))
            webview.callHandler("jumpDoubleCoinClick")
        }
        jumpDialog.setCoin(entity?.coin ?: 0)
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
            DialogPoolHolder.get("main")
                .enqueue(DialogPool.PriorityDialog(jumpDialog, "showJump", it, 1))
        }
    }

    private fun showLotteryFailDialog(fragment: Fragment, coin: Int) {
        if (lotteryFailAdDialog.isAdded) {
            lotteryFailAdDialog.dismissAllowingStateLoss()
        }
        // abs turns a negative amount into the displayed value, so -50 is shown as 50.
        lotteryFailAdDialog.setCoin(abs(coin))
        fragment.fragmentManager?.let {
            DialogPoolHolder.get("main")
                .enqueue(DialogPool.PriorityDialog(lotteryFailAdDialog, "shoesGame", it, 1))
        }
    }

    private fun showNewcomerDialog(fragment: Fragment) {
        if (newcomerDialog.isAdded) {
            newcomerDialog.dismissAllowingStateLoss()
        }
        newcomerDialog.setFrom("todaytask")
        // The coin text comes from shared preferences under NEWCOMER_COIN; an unset value becomes
        // "".
        val newcomerCoin = getSp(Custom.instance()).getString("NEWCOMER_COIN", "")
        newcomerDialog.setCoin(newcomerCoin ?: "")
        fragment.fragmentManager?.let {
            DialogPoolHolder.get("main")
                .enqueue(DialogPool.PriorityDialog(newcomerDialog, "shoesGame", it, 1))
        }
    }

    /**
     * callBack and closeCallBack name JavaScript handlers on the page; an empty name means no
     * call. When the video completes, the balance is refreshed and callBack is called with type as
     * its data. The response callback may be null, in which case no answer is sent.
     */
    private fun showNormalAdDialog(
        fragment: Fragment,
        data: String,
        model: GameViewModel,
        wvjbResponseCallback: WVJBWebView.WVJBResponseCallback<Any>?,
        webview: WVJBWebView
    ) {
        if (AdPresenter.currentActivity() != null) {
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
            normalAdDialog.setOnDismiss {
                ShoesReawrdLiveData.refresh()
            }
            normalAdDialog.setOnConfirmClick {
                if (callBack.isNotEmpty()) {
                    webview.callHandler(callBack)
                }
            }
            activityId == "fangkuai_clear"
            normalAdDialog.setOnCloseClick {
                if (closeCallBack.isNotEmpty()) {
                    webview.callHandler(closeCallBack)
                }
            }
            normalAdDialog.setOnVideoComplete {
                ShoesReawrdLiveData.refresh()
                if (callBack.isNotEmpty()) {
                    webview.callHandler(callBack, type)
                }
            }
            normalAdDialog.isCancelable = false
            fragment.fragmentManager?.let {
                DialogPoolHolder.get("main")
                    .enqueue(DialogPool.PriorityDialog(normalAdDialog, "normalad", it, 1))
            }
            wvjbResponseCallback?.onResult(1)
        } else {
            wvjbResponseCallback?.onResult(0)
        }
    }

    /**
     * coin and type are required, because getInt throws when they are missing. Any failure in the
     * body answers "0" as a string, unlike showDialog, which answers with Int values. The "si_s"
     * event is reported only after the dialog has been queued.
     */
    private fun showSignInDialog(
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
            checkInDialog.setDismissListener(dismissListener)
            checkInDialog.setCoin(coin)
            checkInDialog.setButtonText("金币翻倍")
            checkInDialog.setOnConfirmClick {
                Logger.tag("WebViewManager").d("sign in dialog confirm, type = $type")
            }
            checkInDialog.setOnCloseClick {
                webview.callHandler("dialogClose")
            }
            checkInDialog.isCancelable = false
            fragment.fragmentManager?.let {
                DialogPoolHolder.get("main")
                    .enqueue(DialogPool.PriorityDialog(checkInDialog, "checkIn", it, 1))
            }
            EventReporter.reportEvent("si_s", "", emptyList())
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }

    /**
     * Needs only "coin". It leaves the button text empty and sets no click actions before queuing
     * the shared check-in dialog.
     */
    private fun showSignInDialogSimple(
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
            checkInDialog.setDismissListener(dismissListener)
            checkInDialog.setCoin(coin)
            checkInDialog.setButtonText("")
            checkInDialog.isCancelable = false
            fragment.fragmentManager?.let {
                DialogPoolHolder.get("main")
                    .enqueue(DialogPool.PriorityDialog(checkInDialog, "checkIn", it, 1))
            }
            wvjbResponseCallback.onResult("1")
        } catch (e: Throwable) {
            wvjbResponseCallback.onResult("0")
        }
    }

    /**
     * Same date arithmetic as scheduleAfternoonNotice, but the clock is fixed at 08:30:00.
     */
    private fun scheduleMorningNotice(amount: Int) {
        val calendar = GregorianCalendar()
        calendar.time = Date()
        calendar.add(Calendar.DATE, amount)
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 30)
        calendar.set(Calendar.SECOND, 0)
        val newUnpackingTime = calendar.time
        ReminderScheduler.addCalendarEvent(
            AdPresenter.currentActivity(),
            "【乐行天天】手指点一点，奖励轻松得，勤签到快提现",
            "【乐行天天】签到啦，大把金币等你来拿，还能翻倍哦",
            newUnpackingTime.time, 10
        )
    }

    /**
     * Defined as an extension inside the object, so it is callable only where the object is in
     * scope. For example, with musicEnabled false and startmusic 1, the page receives 0.
     */
    fun WVJBWebView.checkToggle(startmusic: Int) {
        if (musicEnabled) {
            callHandler("toggleMusic", startmusic)
        } else {
            callHandler("toggleMusic", 0)
        }
    }

    fun applyMusicToggle(webview: WVJBWebView?, startmusic: Int) {
        webview?.checkToggle(startmusic)
    }

    /**
     * Always passes reload = true, so the page is loaded.
     */
    fun loadH5UrlDefault(webView: WVJBWebView, h5Url: String, bundle: Bundle?) = loadH5Url(webView, h5Url, bundle)

    /**
     * When h5Url is empty, the URL is taken from the bundle's "url" entry; if that is also
     * missing, nothing happens. The marker is removed whether it follows "&" or "?", so
     * "game?a=1&jumpyket6=2" becomes "game?a=1". With reload false, the flag is still updated and
     * the join is still reported.
     */
    fun loadH5Url(webView: WVJBWebView, h5Url: String, bundle: Bundle?, reload: Boolean = true) {
        var url: String? = h5Url
        if (TextUtils.isEmpty(url)) {
            url = bundle?.getString("url")
        }
        if (!url.isNullOrEmpty()) {
            // the jump marker is remembered and stripped before the page is loaded
            if (url.contains("jumpyket6=2")) {
                jumpTokenFound = true
                url = url.replace(Regex("&jumpyket6=2|\\?jumpyket6=2"), "")
            } else {
                jumpTokenFound = false
            }
            if (reload) {
                // Only the loaded URL gets appendGoIndex; reportJoinGame receives the stripped URL
                // without it.
                webView.loadUrl(appendGoIndex(url))
            }

            reportJoinGame(url)
        }
    }

    /**
     * Returns true whenever the request code matches, even when no callback is pending, so the
     * caller can stop handling that result. A cancelled or non-OK result delivers null, and an OK
     * result with nothing parsed delivers an empty array.
     */
    fun handleFileChooserResult(requestCode: Int?, resultCode: Int?, data: Intent?): Boolean {
        if (requestCode != null && requestCode == fileChooserRequestCode) {
            val callback = fileChooserCallback
            if (callback != null) {
                if (resultCode == null || resultCode != Activity.RESULT_OK) {
                    callback.onReceiveValue(null)
                } else {
                    callback.onReceiveValue(
                        WebChromeClient.FileChooserParams.parseResult(resultCode, data) ?: arrayOf()
                    )
                }
                fileChooserCallback = null
            }
            return true
        }
        return false
    }

    fun stopMusic(webview: WVJBWebView) {
        webview.callHandler("stopMusic")
    }

    fun startMusic(webview: WVJBWebView) {
        webview.callHandler("startMusic")
    }

    /**
     * History is cleared before the reload, so back navigation cannot return to earlier pages.
     */
    fun reloadWebView(webview: WVJBWebView?) {
        webview?.clearHistory()
        webview?.reload()
    }

    /**
     * Installs the web view client, all JavaScript handlers and the LiveData observers that finish
     * asynchronous coin requests. Observers use the fragment as LifecycleOwner, so they stop when
     * its lifecycle is destroyed.
     */
    fun registerHandlers(
        fragment: Fragment,
        webview: WVJBWebView,
        root_view: ViewGroup,
        body_dialog: ConstraintLayout?,
        frame_ad: FrameLayout?
    ) {
        // lazy defers creating the view model until first access; the Lazy itself is passed to
        // InviteCodeHandler, while viewM reads through it.
        val model = lazy(GameViewModelProvider(fragment))
        val viewM by model

        // Lets game audio and toggleMusic play without a user tap.
        webview.settings.mediaPlaybackRequiresUserGesture = false
        webview.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // jumpTokenFound is captured once here, and every finished page URL is passed to showAd
        // with the root view as the container.
        webview.webViewClient = ZmWebViewClient(
            handleInternally = jumpTokenFound,
            pageCallback = {
                showAd(it, fragment, root_view)
            })
        // Non-numeric or null data becomes 0, which the page reads as music off.
        webview.registerHandler<String, Any>("checkToggle") { data, _ ->
            webview.checkToggle(data?.toIntOrNull() ?: 0)
        }
        webview.registerHandler<String, Any>("goBack") { _, _ ->
            AdPresenter.currentActivity()?.onBackPressed()
        }

        webview.registerHandler("soundEffect", FlushStateHandler)

        webview.registerHandler("goWebViewPage", OpenUrlHandler<Any, Any>())

        // The Safe Browsing setting exists only from API 26 and the allowlist call only from API
        // 27, so each is guarded by its own version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            webview.settings.safeBrowsingEnabled = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            WebView.setSafeBrowsingWhitelist(listOf("gamehost.example")) { action ->
                Logger.tag("WebViewManager").d("SafeBrowsing action: $action")
            }

        webview.registerHandler<String, Any>("bindWx") { _, _ ->
            Timber.tag("WithDrawal").d("webView bindWx called")
        }
        webview.registerHandler("setValue", SharedPrefsPutHandler)
        webview.registerHandler<String, Any>("signInShowDialog") { data, callback ->
            showSignInDialog(fragment, data, callback, webview)
        }
        webview.registerHandler<String, Any>("signInShowDialog2") { data, callback ->
            showSignInDialogSimple(fragment, data, callback, webview)
        }
        webview.registerHandler("signInVideoAd", RegisterHandler11<Any, Any>(fragment, root_view, webview))
        webview.registerHandler("videoAd", RegisterHandler12<Any, Any>(fragment, root_view, webview))

        webview.registerHandler("valueGet", SpValueHandler<Any, Any>())

        webview.registerHandler("shareTextToWx", InviteCodeHandler<Any, Any>(model))

        viewM.shareQrcodeData.observe(fragment, SharePictureObserver<Any>(webview))
        webview.registerHandler("newShareTextToWx", ShareTextHandler<Any, Any>())
        // "day" defaults to 1, and both reminders use the same day offset. Invalid JSON is logged
        // and schedules nothing.
        webview.registerHandler<String, Any>("taskNotify") { data, _ ->
            try {
                val day = JSONObject(data).optInt("day", 1)
                scheduleMorningNotice(day)
                scheduleAfternoonNotice(day)
            } catch (jex: Exception) {
                Timber.e(jex)
            }
        }
        // A missing "time" becomes "", which fails to parse; the exception is caught and logged.
        webview.registerHandler<String, Any>("redBoxRainNotify") { data, _ ->
            try {
                val jsonObject = JSONObject(data)
                scheduleTimedNotice(jsonObject.optString("day"), jsonObject.optString("time"))
            } catch (jex: Exception) {
                Timber.e(jex)
            }
        }
        webview.registerHandler<String, Any>("refreshTaskPage") { _, _ ->
            Logger.tag("WebViewManager").d("通知H5 刷新页面")
        }
        webview.registerHandler<String, Any>("updateBalance") { _, _ ->
            ShoesReawrdLiveData.refresh()
        }
        webview.registerHandler<String, Any>("showDialog") { data, callback ->
            showDialog(fragment, data, callback, webview)
        }
        webview.registerHandler("showGuessDialog", RegisterHandler22(fragment, root_view, webview))

        webview.registerHandler<String, Any>("showTaskTab") { _, _ ->
            Logger.tag("WebViewManager").d("showTaskTab")
        }
        // data is used as a raw URI. If no app can handle it, ActivityNotFoundException is logged;
        // if there is no current activity, nothing happens.
        webview.registerHandler<String, Any>("jumpBrowser") { data, _ ->
            try {
                AdPresenter.currentActivity()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data)))
            } catch (e: ActivityNotFoundException) {
                Logger.tag("WebViewManager").d("jumpBrowser error: ${e.message}")
            }
        }
        webview.registerHandler<String, Any>("downloadAPK") { data, _ ->
            Logger.tag("WebViewManager").d("downloadAPK: data = $data")
        }

        webview.registerHandler("jumpWebView", LongUrlHandler<Any, Any>())
        webview.registerHandler("bigDataOnEvent", ReportBigDataHandler)
        webview.registerHandler("sspEvent", StrategyCheckHandler)
        webview.registerHandler("pushUrl", NavigateRouteHandler)
        webview.registerHandler<String, Any>("pushUri") { data, _ ->
            try {
                AdPresenter.currentActivity()?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data)))
            } catch (e: ActivityNotFoundException) {
                Logger.tag("WebViewManager").d("pushUri error: ${e.message}")
            }
        }
        webview.registerHandler("copyText", CopyTextHandler)
        webview.registerHandler("checkLogin", LoginStateHandler)
        webview.registerHandler("checkLoginForLogin", LoginCheckHandler)
        // A missing "eventName" becomes "" through optString; only JSON parse errors are caught
        // here.
        webview.registerHandler<String, Any>("bigDataOnOnceEvent") { data, _ ->
            try {
                EventReporter.reportEvent(JSONObject(data).optString("eventName"), "", emptyList())
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
        //刷新webview,并清除历史记录
        webview.registerHandler<String, Any>("refreshAndClear") { _, _ ->
            reloadWebView(webview)
        }
        webview.registerHandler<String, Any>("requestPermissions") { data, _ ->
            Logger.tag("WebViewManager").d("requestPermissions: data = $data")
        }
        webview.registerHandler("getEquipmentInformation", DeviceInfoHandler)
        webview.registerHandler("showGameAdVedio", RegisterHandler36<Any, Any>(fragment, root_view, webview))
        // The request is stored before branching because both paths read it later. Success asks
        // the view model for coins, and the dialog opens from winCoinData with the entity. Failure
        // shows the dialog immediately with a null entity. "isSuccess" is required.
        webview.registerHandler<String, Any>("showGameAdDialog") { data, _ ->
            gameJsonObject = JSONObject(data)
            if (gameJsonObject.getBoolean("isSuccess")) {
                viewM.winCoin(gameJsonObject.optInt("level"))
            } else {
                showGameAdDialog(fragment, null, viewM, webview)
            }
        }
        webview.registerHandler<String, Any>("showJumpAdDialog") { data, _ ->
            jumpJsonObject = JSONObject(data)
            // The dialog is not shown here; it opens when jumpCoinData delivers the result.
            viewM.jumpCoin(jumpJsonObject.optInt("level"))
        }
        viewM.jumpCoinData.observe(fragment, Observer {
            showJumpAdDialog(fragment, it, viewM, webview)
        })
        // A doubled-coin result closes the jump dialog that started it.
        viewM.jumpDoubleCoinData.observe(fragment, Observer {
            if (jumpDialog.isAdded) {
                jumpDialog.dismissAllowingStateLoss()
            }
        })
        viewM.winCoinData.observe(fragment, Observer {
            showGameAdDialog(fragment, it, viewM, webview)
        })
        // Same for the game dialog after its doubled-coin request returns.
        viewM.winDoubleCoinData.observe(fragment, Observer {
            if (gameAdDialog.isAdded) {
                gameAdDialog.dismissAllowingStateLoss()
            }
        })
        webview.registerHandler("evokeApplet", OpenAutoDownloadHandler<Any, Any>(webview))

        webview.registerHandler<String, Any>("showNewComerDialog") { _, _ ->
            showNewcomerDialog(fragment)
        }
        webview.registerHandler("showNormalAdDialog", RegisterHandler47(body_dialog, frame_ad, fragment))
        // Besides the pooled dialog, this hides the inline dialog layout and empties the ad frame,
        // then tells the page through "normalAdDialogClosed".
        webview.registerHandler<String, Any>("closeNormalAdDialog") { _, _ ->
            if (normalAdDialog.isAdded) {
                normalAdDialog.dismissAllowingStateLoss()
            }
            body_dialog?.visibility = View.GONE
            frame_ad?.removeAllViews()
            webview.callHandler("normalAdDialogClosed")
        }
        webview.registerHandler("showNormalAdVideo", RegisterHandler49(fragment, root_view, webview))
        // A missing "coin" becomes 0. The page gets 1 once the dialog is queued and 0 on a JSON
        // failure; no answer is sent if the callback is null.
        webview.registerHandler<String, Any>("showLotteryFailDialog") { data, callback ->
            try {
                showLotteryFailDialog(fragment, JSONObject(data).optInt("coin"))
                callback?.onResult(1)
            } catch (e: Exception) {
                callback?.onResult(0)
            }
        }

        // ACTION_DIAL opens the dialer with the number from data prefilled; it does not place the
        // call.
        webview.registerHandler<String, Any>("callPhone") { data, _ ->
            try {
                AdPresenter.currentActivity()?.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$data")))
            } catch (e: ActivityNotFoundException) {
                Logger.tag("WebViewManager").d("callPhone error: ${e.message}")
            }
        }

        webview.registerHandler<String, Any>("updateCoin") { _, _ ->
            ShoesReawrdLiveData.refresh()
        }
        webview.registerHandler("fankuaiWin", GameLevelTextHandler)
        webview.registerHandler("fankuaiAdView", GameLevelNameHandler)
        webview.registerHandler<String, Any>("setScreenImage") { data, _ ->
            Logger.tag("WebViewManager").d("设置屏保图片: $data")
        }
        viewM.taskUpdateData.observe(fragment, Observer {
            ShoesReawrdLiveData.refresh()
        })
    }

    /**
     * Installs a new client that overrides only file choosing and alerts. Alerts are delegated to
     * the passed webChromeClient; every other callback uses WebChromeClient's defaults.
     */
    fun setChromeClient(
        fragment: Fragment,
        webview: WVJBWebView,
        webChromeClient: WebChromeClient
    ) {
        webview.webChromeClient =
            object : WebChromeClient() {
                override fun onShowFileChooser(
                    webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams
                ): Boolean {
                    // createIntent builds the chooser intent from the page's accept types and
                    // options.
                    val chooserIntent: Intent? = fileChooserParams.createIntent()
                    try {
                        // The callback is stored before the chooser starts so
                        // handleFileChooserResult can find it. If no activity can pick content,
                        // the stored callback is dropped.
                        fileChooserCallback = filePathCallback
                        openImageChooser(fragment, chooserIntent)
                    } catch (e: ActivityNotFoundException) {
                        fileChooserCallback = null
                    }
                    return true
                }

                override fun onJsAlert(
                    view: WebView?, url: String?, message: String?, result: JsResult?
                ): Boolean {
                    return webChromeClient.onJsAlert(view, url, message, result)
                }
            }
    }

    /**
     * Reads the "adname" query parameter from the loaded page URL. isHierarchical is checked first
     * because getQueryParameter throws on opaque URIs such as "mailto:x". Each ad emission clears
     * the container, and only View values are added back. Observation is tied to the current
     * activity's lifecycle, and the !! throws if there is none.
     */
    fun showAd(loadUrl: String, fragment: Fragment, container: ViewGroup) {
        val uri = Uri.parse(loadUrl)
        if (uri != null) {
            if (uri.isHierarchical) {
                val adName = uri.getQueryParameter("adname") ?: ""
                Logger.tag(TAG).d("adname= \"$adName\", loadUrl = \"$loadUrl\"")
                if (adName.isNotEmpty()) {
                    AdManager.getAdLiveData(adName)?.observe(BaseActivity.currentActivity()!!, Observer { ad ->
                        container.removeAllViews()
                        if (ad is View) {
                            container.addView(ad)
                        }
                    })
                }
            }
        }
        // The added observer only removes itself when the fragment is destroyed.
        fragment.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                fragment.lifecycle.removeObserver(this)
            }
        })
    }

    /**
     * Runs only while the fragment is added, visible and resumed and both calendar permissions are
     * already granted. Because of that, requestCalendarPermission always takes its no-request path
     * and schedules reminders directly. The stored value is today's date as yyyy-MM-dd; a matching
     * value skips the work, and a blank value counts as a first run.
     */
    @SuppressLint("SimpleDateFormat")
    fun refreshCalendarData(fragment: Fragment) {
        if (AdPresenter.currentActivity() != null && fragment.isAdded && !fragment.isHidden &&
            fragment.isVisible && !fragment.isDetached && !fragment.isRemoving && fragment.isResumed
        ) {
            val rxPermission = RxPermissions(fragment)
            if (rxPermission.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                rxPermission.isGranted(Manifest.permission.READ_CALENDAR)
            ) {
                if (CalendarPermissionConfig.hasPermission(BaseActivity.currentActivity(), CalendarPermissionConfig.readOp()) &&
                    CalendarPermissionConfig.hasPermission(BaseActivity.currentActivity(), CalendarPermissionConfig.writeOp()) &&
                    !rxPermission.isRevoked(Manifest.permission.READ_CALENDAR) &&
                    !rxPermission.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity()!!, Manifest.permission.READ_CALENDAR) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.currentActivity()!!, Manifest.permission.WRITE_CALENDAR)
                ) {
                    // the calendar permission request runs at most once a day
                    val updateDate = getSp(Custom.instance()).getString("ONCEADAY", "")
                    val mformat = SimpleDateFormat("yyyy-MM-dd")
                    if (!updateDate.isNullOrBlank()) {
                        if (updateDate != mformat.format(Date())) {
                            // The date is saved before the request, so today counts as done even
                            // if scheduling fails.
                            getSp(Custom.instance()).edit {
                                putString("ONCEADAY", mformat.format(Date()))
                            }
                            requestCalendarPermission(fragment)
                        }
                    } else {
                        getSp(Custom.instance()).edit {
                            putString("ONCEADAY", mformat.format(Date()))
                        }
                        requestCalendarPermission(fragment)
                    }
                }
            }
        }
    }

}
