/*
 * Turns on a timed reminder for a WebView page once the app holds both calendar permissions,
 * answering the bridge with "1" on success and "0" on failure. The permission flow matches
 * RegisterHandler17: find the missing calendar permissions, request them through RxPermissions if
 * needed, then pass a combined grant, app-op, revocation and rationale gate. After the gate, a
 * GlobalScope coroutine parses the bridge data into GameWVJBWebViewHelper.gameJsonObject and sets
 * the reminder text through ReminderScheduler. It then reads fields "f" and "f1" and passes them
 * to GameWVJBWebViewHelper.callScheduleTimedNotice. That coroutine body appears once per path, so
 * a change to one copy must be made in the other.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import app.base.ad.presenter.AdPresenter
import app.support.CalendarPermissionConfig
import com.base.common.BaseActivity
import com.base.common.util.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import common.log.Logger
import io.reactivex.rxkotlin.p
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import m.b.b1
import org.json.JSONObject
import app.analytics.ReminderScheduler
import wendu.webviewjavascriptbridge.WVJBWebView

object RegisterHandler18 : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val activity2 = AdPresenter.currentActivity()
        val arrayList = arrayListOf<String>()
        // With no current activity nothing is requested and the bridge gets no reply.
        activity2?.let { it ->
            val r = RxPermissions(it)
            var allgranted = true
            // Each calendar permission not yet granted is added to arrayList and clears
            // allgranted; if both are granted the request step is skipped entirely.
            for (j in arrayOf(
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
            )) {
                if (!r.isGranted(j)) {
                    allgranted = false
                    arrayList.add(j)
                }
            }
            if (allgranted) {
                Logger.tag("Permissions").log("requestPermission onSuccess")
                Logger.tag("insertCalendar renRain").log("requestPermission onSuccess")
                // The reply path starts only if both permissions are granted, both calendar
                // app-ops pass checkOp, neither permission is revoked, and no rationale is pending
                // for either, checked on BaseActivity.activity; otherwise the call ends with no
                // reply.
                if (r.isGranted(Manifest.permission.WRITE_CALENDAR) && r.isGranted(Manifest.permission.READ_CALENDAR)
                    && CalendarPermissionConfig.checkOp(
                        BaseActivity.activity, CalendarPermissionConfig.writeCalendarOp()
                    ) && CalendarPermissionConfig.checkOp(
                        BaseActivity.activity, CalendarPermissionConfig.readCalendarOp()
                    ) && !r.isRevoked(Manifest.permission.READ_CALENDAR) && !r.isRevoked(Manifest.permission.WRITE_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.activity, Manifest.permission.READ_CALENDAR
                    )
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.activity, Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    GlobalScope.launch(b1.e()) {
                        // data.toString() must parse as a JSON object, else the reply is "0".
                        // The result is kept in shared static state and overwritten by every
                        // call.
                        try {
                            GameWVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
                        } catch (e: Exception) {
                            e.printStackTrace()
                            callback.onResult(
                                "0"
                            )
                            return@launch
                        }

                        // The reminder text is set before the fields are checked, so it changes
                        // even when the reply turns out to be "0".
                        ReminderScheduler.setReminderText(
                            AdPresenter.currentActivity(), "【悦行运动】超级红包雨，瓜分100万，每天整点不间断！"
                        )

                        // Missing keys leave Time and Text empty; e.g. {"f1":"b"} gives Time ""
                        // and ends in "0", while {"f":"a","f1":"b"} reaches the scheduling call.
                        var Time = "";
                        if (GameWVJBWebViewHelper.gameJsonObject.has("f")) {
                            Time = GameWVJBWebViewHelper.gameJsonObject.getString("f")
                        }

                        var Text = "";
                        if (GameWVJBWebViewHelper.gameJsonObject.has("f1")) {
                            Text = GameWVJBWebViewHelper.gameJsonObject.getString("f1")
                        }


                        // Both values must be non-empty and not the literal text "null", which
                        // getString yields for a JSON null, before scheduling is tried.
                        if (Time.isNotEmpty()) {
                            if (Text.isNotEmpty() && Time != "null" && Text != "null") {
                                // A throw from callScheduleTimedNotice skips the toast and answers
                                // "0"; "1" is sent only after scheduling and the toast both
                                // complete.
                                try {
                                    GameWVJBWebViewHelper.callScheduleTimedNotice(Time, Text)
                                    ToastUtils.showToastNow("开启红包雨提醒成功")
                                    callback.onResult(
                                        "1"
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    callback.onResult(
                                        "0"
                                    )
                                }
                            } else {
                                //fail
                                callback.onResult(
                                    "0"
                                )
                                return@launch
                            }
                        } else {
                            //fail
                            callback.onResult(
                                "0"
                            )
                            return@launch
                        }
                    }
                }


            } else {
                // Only the missing permissions are requested; buffer(2) hands the lambda the
                // results as lists of up to two, so with both missing they are judged together.
                val v = r.requestEach(
                    *arrayList.toTypedArray()
                ).buffer(2)

                // Stream errors go to OnPermissionError18, which only logs and sends no reply.
                v.p(OnPermissionError18, onNext = { p ->
                    p.forEach {
                        // The first denial answers "0" and ends the lambda; later entries are
                        // skipped.
                        if (!it.granted) {
                            // A denied permission with a false rationale flag is logged as
                            // never-ask, meaning the user chose not to be asked again; both kinds
                            // of denial end the same way.
                            if (it.shouldShowRequestPermissionRationale) {
                                listOf(it.name).forEach {

                                    Logger.tag("insertCalendar").d("requestPermission onFailure${it}")
                                }
                                Logger.tag("Permissions").d("requestPermission onFailure")
                            } else {
                                listOf(it.name).forEach {

                                    Logger.tag("insertCalendar").d("requestPermission onFailureWithNeverAsk${it}")
                                }
                                Logger.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                            }
                            callback.onResult("0")
                            return@p
                        }
                    }
                    Logger.tag("insertCalendar renRain").log("requestPermission onSuccess")
                    if (r.isGranted(Manifest.permission.WRITE_CALENDAR) && r.isGranted(Manifest.permission.READ_CALENDAR)
                        && CalendarPermissionConfig.checkOp(
                            BaseActivity.activity, CalendarPermissionConfig.writeCalendarOp()
                        ) && CalendarPermissionConfig.checkOp(
                            BaseActivity.activity, CalendarPermissionConfig.readCalendarOp()
                        ) && !r.isRevoked(Manifest.permission.READ_CALENDAR) && !r.isRevoked(Manifest.permission.WRITE_CALENDAR)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity, Manifest.permission.READ_CALENDAR
                        )
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity, Manifest.permission.WRITE_CALENDAR
                        )
                    ) {
                        // This coroutine repeats the one above step for step: parse data, set the
                        // reminder text, read "f" and "f1", schedule, then reply.
                        GlobalScope.launch(b1.e()) {
                            try {
                                GameWVJBWebViewHelper.gameJsonObject = JSONObject(data.toString())
                            } catch (e: Exception) {
                                e.printStackTrace()
                                callback.onResult(
                                    "0"
                                )
                                return@launch
                            }

                            ReminderScheduler.setReminderText(
                                AdPresenter.currentActivity(), "【悦行运动】超级红包雨，瓜分100万，每天整点不间断！"
                            )

                            var Time = "";
                            if (GameWVJBWebViewHelper.gameJsonObject.has("f")) {
                                Time = GameWVJBWebViewHelper.gameJsonObject.getString("f")
                            }

                            var Text = "";
                            if (GameWVJBWebViewHelper.gameJsonObject.has("f1")) {
                                Text = GameWVJBWebViewHelper.gameJsonObject.getString("f1")
                            }


                            // Same outcomes as above: "1" only when both fields are usable and
                            // scheduling succeeds, "0" in every other case.
                            if (Time.isNotEmpty()) {
                                if (Text.isNotEmpty() && Time != "null" && Text != "null") {
                                    try {
                                        GameWVJBWebViewHelper.callScheduleTimedNotice(Time, Text)
                                        ToastUtils.showToastNow("开启红包雨提醒成功")
                                        callback.onResult(
                                            "1"
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        callback.onResult(
                                            "0"
                                        )
                                    }
                                } else {
                                    //fail
                                    callback.onResult(
                                        "0"
                                    )
                                    return@launch
                                }
                            } else {
                                //fail
                                callback.onResult(
                                    "0"
                                )
                                return@launch
                            }
                        }
                    }
                })
            }

        }
    }
}
