/*
 * Serves a JavaScript bridge call that turns on a red-packet-rain reminder, which needs calendar
 * read and write access. If both permissions are already granted, it runs the full grant check. If
 * not, it requests the missing ones and stops at the first refusal. After access is confirmed, a
 * main-thread coroutine parses the bridge data into the shared WVJBWebViewHelper.gameJsonObject,
 * shows a notice, and schedules the reminder from the "f" and "f1" fields. The callback gets "1"
 * when the reminder is scheduled and "0" on the handled failures.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.analytics.ReminderScheduler
import app.support.CalendarPermissionConfig
import com.base.common.BaseActivity
import com.base.common.util.ToastUtils
import lib.base.common.router.AdPresenter
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import lib.base.common.log.Logger

object CalendarRedPacketRainHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // RxPermissions needs an AppCompatActivity, so without one the handler returns before any
        // reply.
        val activity: AppCompatActivity = AdPresenter.instance.currentActivity() as? AppCompatActivity ?: return
        val rxPermissions = RxPermissions(activity)
        // An empty array means both permissions are already granted and no request dialog is
        // needed.
        val permissions = listOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR).filterNot(rxPermissions::isGranted).run {
            toTypedArray()
        }
        if (permissions.isEmpty()) {
            // Granted by manifest state alone is not enough: the check below also tests app ops,
            // revocation and pending rationale, and replies "0" if any of them fails.
            Logger.tag("Permissions").log("requestPermission onSuccess")
            Logger.tag("insertCalendar renRain").log(
                "requestPermission onSuccess"
            )
            //已经获得权限
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR) && CalendarPermissionConfig.checkOp(BaseActivity.activity2, CalendarPermissionConfig.writeOp()) && CalendarPermissionConfig.checkOp(BaseActivity.activity2, CalendarPermissionConfig.readOp()) && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, Manifest.permission.READ_CALENDAR) && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, Manifest.permission.WRITE_CALENDAR)) {
                // Nothing suspends between the write to the shared gameJsonObject and the reads
                // below, so on the main thread those reads see this call's object.
                GlobalScope.launch(Dispatchers.Main) {
                    // Input that is not a JSON object ends the coroutine with "0". A null data
                    // becomes the text "null", which fails here too.
                    WVJBWebViewHelper.gameJsonObject = try { JSONObject(data.toString()) } catch (e: JSONException) { callback.onResult("0"); return@launch }
                // The notice is shown before "f" and "f1" are validated, so it appears even when
                // the reply ends up as "0".
                ReminderScheduler.notifier.show(AdPresenter.instance.currentActivity(), "【快乐走路】超级红包雨，瓜分100万，每天整点不间断！")

                // Absent keys become "", and the literal text "null" is rejected as well. For
                // example, {"f":"10","f1":"20"} schedules and replies "1"; {"f":"10"} gives y1 =
                // "" and replies "0"; {"f":"null","f1":"5"} replies "0".
                var y = if (WVJBWebViewHelper.gameJsonObject.has("f")) WVJBWebViewHelper.gameJsonObject.getString("f") else ""
                var y1 = if (WVJBWebViewHelper.gameJsonObject.has("f1")) WVJBWebViewHelper.gameJsonObject.getString("f1") else ""
                if (y.isNotEmpty()  ) {

                    if (y1.isNotEmpty()&& y != "null" && y1 != "null") {

                        // Failures while scheduling or showing the toast are caught, so the bridge
                        // gets "0" here.
                        try {
                        WVJBWebViewHelper.scheduleRedPacketRainNotice(y, y1)

                        ToastUtils.toast("开启红包雨提醒成功")
                            callback.onResult("1")

                        } catch (e: Exception) {
                            e.printStackTrace()
                            callback.onResult("0")
                        }
                    } else callback.onResult("0")
                } else callback.onResult("0")
                }
                } else callback.onResult("0")
        } else {
            // buffer(2) delivers the results for up to two requested permissions as one list.
            rxPermissions.requestEach(*permissions)
                .buffer(2)
                .subscribeBy(onError = RedPacketPermissionErrorLogger, onNext = { permissionList ->
                for (permission in permissionList) {
                    // Only refused results match a branch; granted ones fall through, and the loop
                    // moves on to the next result.
                    when {
                        // `and` is Kotlin's non-short-circuit Boolean and, so both flags are read
                        // either way.
                        !permission.granted and permission.shouldShowRequestPermissionRationale -> {
                            listOf(permission.name).forEach { name ->
                                Logger.tag("insertCalendar").d(
                                    "requestPermission onFailure$name"
                                )
                            }
                            Logger.tag("Permissions").d(
                                "requestPermission onFailure"
                            )
                            // This return leaves the whole onNext block. One denial ends handling:
                            // no success log, and the callback receives "0".
                            callback.onResult("0")
                            return@subscribeBy
                        }
                        // A refusal with no rationale to show is logged as never-ask; it replies
                        // "0" and leaves onNext the same way.
                        !permission.granted and !permission.shouldShowRequestPermissionRationale -> {
                            listOf(permission.name).forEach { name ->
                                Logger.tag("insertCalendar").d("requestPermission onFailureWithNeverAsk$name")
                            }
                            Logger.tag("Permissions")
                                .d("requestPermission onFailureWithNeverAsk")
                            callback.onResult("0")
                            return@subscribeBy
                        }
                    }
                }
                Logger.tag("insertCalendar renRain").log(
                    "requestPermission onSuccess"
                )
                //已经获得权限
                if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR) && CalendarPermissionConfig.checkOp(BaseActivity.activity2, CalendarPermissionConfig.writeOp()) && CalendarPermissionConfig.checkOp(BaseActivity.activity2, CalendarPermissionConfig.readOp()) && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, Manifest.permission.READ_CALENDAR) && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, Manifest.permission.WRITE_CALENDAR)) {
                    // This is reached only when no requested permission was refused. It repeats
                    // the parse, notice and f/f1 validation of the already-granted branch.
                    GlobalScope.launch(Dispatchers.Main) {
                        WVJBWebViewHelper.gameJsonObject = try { JSONObject(data.toString()) } catch (e: JSONException) { callback.onResult("0"); return@launch }


                        ReminderScheduler.notifier.show(AdPresenter.instance.currentActivity(), "【快乐走路】超级红包雨，瓜分100万，每天整点不间断！")

                        var y = if (WVJBWebViewHelper.gameJsonObject.has("f")) WVJBWebViewHelper.gameJsonObject.getString("f") else ""
                        var y1 = if (WVJBWebViewHelper.gameJsonObject.has("f1")) WVJBWebViewHelper.gameJsonObject.getString("f1") else ""
                        if (y.isNotEmpty()) {
                            if (y1.isNotEmpty()&& y != "null" && y1 != "null") {

                                try {
                                    WVJBWebViewHelper.scheduleRedPacketRainNotice(y, y1)

                                    ToastUtils.toast("开启红包雨提醒成功")
                                    callback.onResult("1")

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    callback.onResult("0")
                                }
                            } else callback.onResult("0")
                        } else callback.onResult("0")
                    }
                } else callback.onResult("0")
            })
        }

    }
}
