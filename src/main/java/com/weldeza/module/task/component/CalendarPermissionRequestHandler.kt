/*
 * Handles a web page's request to set a calendar reminder. It first makes sure WRITE_CALENDAR and
 * READ_CALENDAR are granted through RxPermissions, asking only for the ones still missing. It then
 * passes further gates: the checkOp results from CalendarPermissionConfig, not revoked, and no
 * rationale pending. After that it parses the payload on the main thread, shows a reminder,
 * schedules the red packet rain through RRX5WebViewHelper and answers the page with "1" or "0".
 * Both paths write the payload into the shared RRX5WebViewHelper.gameJson. If a gate fails, the
 * page gets no answer.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import com.base.common.BaseActivity
import com.base.common.util.ToastUtils
import lib.base.common.router.AdPresenter
import com.tbruyelle.rxpermissions2.RxPermissions
import app.analytics.ReminderScheduler
import app.support.CalendarPermissionConfig
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import lib.base.common.log.Logger

/**
 * Singleton with no state of its own; each call writes its payload over the shared gameJson, so
 * the last request's data wins.
 */
object CalendarPermissionRequestHandler : ZmX5WebView.JsHandler<Any, Any> {
    /**
     * When the current activity is null or not an AppCompatActivity, the whole call is skipped and
     * callback is never invoked.
     */
    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any>) {
        (AdPresenter.currentActivity() as? AppCompatActivity)?.let { activity ->
            val rxPermissions = RxPermissions(activity)
            // Both permissions are needed; the array order is the order in which missing ones are
            // requested.
            val permissions = arrayOf(
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR,
            )
            // Collects the permissions not yet granted; an empty list takes the direct path,
            // otherwise only these are requested.
            val notGranted = mutableListOf<String>()
            permissions.forEach { 
                permission -> 
                if (!rxPermissions.isGranted(permission)) {
                    notGranted.add(permission)
                }
            }

            // Direct path: nothing is missing, so no dialog is shown and the gates below run at
            // once.
            if (notGranted.isEmpty()) {
                Logger.withTag("Permissions").info("requestPermission onSuccess")
                Logger.withTag("insertCalendar renRain").info("requestPermission onSuccess")
                if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
                    // Besides the runtime grant, checkOp must pass for both the write op and the
                    // read op; note these checks use BaseActivity.activity2, not the activity
                    // found above.
                    if (CalendarPermissionConfig.checkOp(BaseActivity.activity2, CalendarPermissionConfig.writeOp()) && CalendarPermissionConfig.checkOp(BaseActivity.activity2, CalendarPermissionConfig.readOp())) {
                        // All four conditions must hold: neither permission revoked by policy, and
                        // no rationale to show for either. If any fails, no coroutine runs and the
                        // page gets no answer.
                        if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                            !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                                androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
                                    BaseActivity.activity2,
                                    Manifest.permission.READ_CALENDAR
                                ) == false &&
                                androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
                                    BaseActivity.activity2,
                                    Manifest.permission.WRITE_CALENDAR
                                ) == false) {
                            // GlobalScope is not tied to the activity's lifecycle, so this block
                            // can still run after the activity is gone.
                            GlobalScope.launch(Dispatchers.Main) {
                                // The payload is read from data.toString() and kept in the shared
                                // gameJson, which holds the latest request. A payload that is not
                                // a JSON object is answered with "0".
                                RRX5WebViewHelper.gameJson = try {
                                    JSONObject(data.toString())
                                } catch (e: JSONException) {
                                    callback.onResult("0")
                                    return@launch
                                }
                                // A missing key yields "" rather than an exception. For example,
                                // {"f":"x"} without "f1" gives description "" and the page gets
                                // "0".
                                val startTime = if (RRX5WebViewHelper.gameJson.has("f")) {
                                    RRX5WebViewHelper.gameJson.getString("f")
                                } else {
                                    ""
                                }
                                val description = if (RRX5WebViewHelper.gameJson.has("f1")) {
                                    RRX5WebViewHelper.gameJson.getString("f1")
                                } else {
                                    ""
                                }
                                // Fixed reminder text. It is shown before the payload is
                                // validated, so the user sees it even when the page is answered
                                // "0".
                                var msg: String = "【快乐计步】超级红包雨，瓜分100万，每天整点不间断！"
                                
                                ReminderScheduler.show(AdPresenter.currentActivity(), msg)
                                // getString turns a JSON null into the text "null", so an explicit
                                // null in "f" or "f1" is rejected here like a missing key.
                                if (startTime.isNotEmpty() && description.isNotEmpty() && startTime != "null" && description != "null") {
                                    try {
                                        // The toast and "1" come only after scheduling returns;
                                        // any exception from scheduling is caught and answered
                                        // with "0".
                                        RRX5WebViewHelper.callScheduleRedPacketRain(startTime, description)
                                        ToastUtils.showToastNow("开启红包雨提醒成功")
                                        callback.onResult("1")
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        callback.onResult("0")
                                    }
                                } else {
                                    callback.onResult("0")
                                }
                            }
                        }
                    }
                }
            } else {
                // requestEach emits one result per requested name, and buffer(2) packs them into
                // lists of up to two. When both are missing, one onNext sees both results
                // together.
                val r = rxPermissions.requestEach(*notGranted.toTypedArray()).buffer(2)
                // onError only logs, so the page gets no answer in that case.
                r.subscribeBy(
                    onError = { Logger.withTag("Permissions").debug("requestPermission onError") },
                    onNext = { permissions ->
                        permissions.forEach { permission ->
                            if (!permission.granted) {
                                // A rationale flag of true means a plain denial. False after a
                                // denial means the user chose not to be asked again, which the log
                                // tags tell apart.
                                if (permission.shouldShowRequestPermissionRationale) {
                                    listOf(permission.name)
                                        .forEach { permissionName ->
                                            Logger.withTag("insertCalendar")
                                                .debug("requestPermission onFailure$permissionName")
                                        }
                                    Logger.withTag("Permissions")
                                        .debug("requestPermission onFailure")
                                } else {
                                    listOf(permission.name)
                                        .forEach { permissionName ->
                                            Logger.withTag("insertCalendar")
                                                .debug("requestPermission onFailureWithNeverAsk$permissionName")
                                        }
                                    Logger.withTag("Permissions")
                                        .debug("requestPermission onFailureWithNeverAsk")
                                }
                                // The first denied entry stops the whole batch, nothing is
                                // scheduled, and the page gets "0".
                                callback.onResult("0")
                                // Leaves only this onNext lambda, so the grant checks and
                                // scheduling below are skipped for this batch.
                                return@subscribeBy
                            }
                        }
                        Logger.withTag("insertCalendar renRain").info("requestPermission onSuccess")
                        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                            rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
                        ) {
                            // After the request, the same gates as the direct path are checked
                            // again. Failing any of them again leaves the page without an answer.
                            if (CalendarPermissionConfig.checkOp(BaseActivity.activity2, CalendarPermissionConfig.writeOp()) && CalendarPermissionConfig.checkOp(
                                    BaseActivity.activity2,
                                    CalendarPermissionConfig.readOp()
                                )
                            ) {
                                if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                                    !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                                    androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
                                        BaseActivity.activity2,
                                        Manifest.permission.READ_CALENDAR
                                    ) == false &&
                                    androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(
                                        BaseActivity.activity2,
                                        Manifest.permission.WRITE_CALENDAR
                                    ) == false
                                ) {
                                    // Repeats the direct path's parse, reminder and scheduling
                                    // steps line for line; a change to one copy has to be made in
                                    // the other as well.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        RRX5WebViewHelper.gameJson = try {
                                            JSONObject(data.toString())
                                        } catch (e: JSONException) {
                                            callback.onResult("0")
                                            return@launch
                                        }
                                        val startTime = if (RRX5WebViewHelper.gameJson.has("f")) {
                                            RRX5WebViewHelper.gameJson.getString("f")
                                        } else {
                                            ""
                                        }
                                        val description =
                                            if (RRX5WebViewHelper.gameJson.has("f1")) {
                                                RRX5WebViewHelper.gameJson.getString("f1")
                                            } else {
                                                ""
                                            }
                                        var msg =
                                            "【快乐计步】超级红包雨，瓜分100万，每天整点不间断！"
                                        ReminderScheduler.show(
                                            AdPresenter.currentActivity(),
                                            msg
                                        )
                                        // Same rule as the direct path: both fields must be
                                        // non-empty and not the text "null", or the answer is "0".
                                        if (startTime.isNotEmpty() && description.isNotEmpty() && startTime != "null" && description != "null") {
                                            try {
                                                RRX5WebViewHelper.callScheduleRedPacketRain(
                                                    startTime,
                                                    description
                                                )
                                                ToastUtils.showToastNow("开启红包雨提醒成功")
                                                callback.onResult("1")
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                callback.onResult("0")
                                            }
                                        } else {
                                            callback.onResult("0")
                                        }
                                    }
                                }
                            }
                        }
                    }
                )
            }
        }
    }
}
