/*
 * Handles a web page's request to turn on reminders. It first makes sure both calendar permissions
 * are held, then schedules the reminders in the background. handle collects whichever of
 * WRITE_CALENDAR and READ_CALENDAR are missing and, if there are any, requests them through
 * RxPermissions; otherwise it goes straight to the same checks. Both paths need all of these
 * before going on: a runtime grant, two CalendarPermissionConfig.checkOp tests, no policy
 * revocation and no pending rationale. Only then does a coroutine post three notifications, queue
 * the reminder calls, show a toast and return "1" through the callback; any other outcome ends
 * without calling it.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import lib.base.common.router.AdPresenter
import com.base.common.BaseActivity
import com.base.common.util.ToastUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.analytics.ReminderScheduler
import app.support.CalendarPermissionConfig
import lib.base.common.log.Logger

/**
 * Keeps no state of its own: each call builds a fresh RxPermissions and permission list, so
 * nothing carries over between calls from the page.
 */
object CalendarPermissionHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {

        // With no current AppCompatActivity there is nothing to request permissions from, so the
        // call ends quietly and the page gets no result.
        val activity = AdPresenter.currentActivity() as? AppCompatActivity ?: return
        val rxPermissions = RxPermissions(activity)

        // Only permissions not yet granted go into os, so the system dialog asks just for those;
        // for example, if READ_CALENDAR is already held, os holds only WRITE_CALENDAR.
        val os = ArrayList<String>()
        val strings = arrayOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        strings.forEach {
            if (!rxPermissions.isGranted(it)) {
                os.add(it)
            }
        }

        if (os.isNotEmpty()) {
            // requestEach emits one Permission per requested name, and buffer groups these
            // emissions into lists of at most strings.size (two), so onNext judges them together.
            rxPermissions.requestEach(*os.toTypedArray())
                    .buffer(strings.size)
                    .subscribeBy(
                            onError = PermissionErrorHandler,
                            onNext = { permission: List<Permission> ->
                                permission.forEach {
                                    // The first denied entry ends the whole onNext, so later
                                    // entries are not examined and the callback is never called.
                                    if (!it.granted) {
                                        // Under Android's rules, a denied permission that still
                                        // wants a rationale means the user refused but can be
                                        // asked again; without it the user chose never to be
                                        // asked, which the else branch logs.
                                        if (it.shouldShowRequestPermissionRationale) {
                                            listOf(it.name).forEach {
                                                Logger.tag("insertCalendar")
                                                        .d("requestPermission onFailure$it")
                                            }
                                            Logger.tag("Permissions").d("requestPermission onFailure")
                                        } else {
                                            listOf(it.name).forEach {
                                                Logger.tag("insertCalendar")
                                                        .d("requestPermission onFailureWithNeverAsk$it")
                                            }
                                            Logger.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                                        }
                                        return@subscribeBy
                                    }
                                }
                                Logger.tag("insertCalendar").i("requestPermission onSuccess")
                                if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                                        rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
                                ) {
                                    // A runtime grant is not enough to proceed: both ops must also
                                    // pass CalendarPermissionConfig.checkOp against the activity
                                    // returned by BaseActivity.getActivity2().
                                    if (CalendarPermissionConfig.checkOp(BaseActivity.getActivity2(), CalendarPermissionConfig.getOpWriteCalendar()) &&
                                            CalendarPermissionConfig.checkOp(BaseActivity.getActivity2(), CalendarPermissionConfig.getOpReadCalendar())) {
                                        // isRevoked is the RxPermissions test for a permission
                                        // revoked by policy, and a pending rationale means a
                                        // denial is still on record; either one stops the flow
                                        // silently.
                                        if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                                                !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.getActivity2(), Manifest.permission.READ_CALENDAR) &&
                                                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.getActivity2(), Manifest.permission.WRITE_CALENDAR)) {
                                            // GlobalScope ties this work to no lifecycle, so it
                                            // keeps running after the page or activity goes away.
                                            GlobalScope.launch(Dispatchers.IO) {
                                                val reminderScheduler = ReminderScheduler
                                                reminderScheduler.showNotification(AdPresenter.currentActivity(), "【人人健步】签到领金币啦!")
                                                reminderScheduler.showNotification(AdPresenter.currentActivity(), "【人人健步】手指点一点，奖励轻松得，勤签到快提现")
                                                reminderScheduler.showNotification(AdPresenter.currentActivity(), "【人人健步】幸运大转盘，看图猜答案，动手动脑赢金币")
                                                (0..6).forEach {
                                                    // Makes seven morning calls with indexes 0 to 6,
                                                    // while the afternoon call runs only for index 0, so
                                                    // there is one afternoon call in all.
                                                    RRX5WebViewHelper.callScheduleMorningReminder(it)
                                                    if (it==0) {
                                                        RRX5WebViewHelper.callScheduleAfternoonReminder(it)
                                                    }
                                                }
                                                ToastUtils.toast("开启签到通知成功")
                                                // "1" is the only result this handler ever sends,
                                                // and it is sent from the IO thread after the toast.
                                                callback.onResult("1")
                                            }
                                        }
                                    }
                                }
                            }
                    )
        } else {
            // Both permissions were already granted, so no dialog is shown and the same checks as
            // the request path follow.
            Logger.tag("Permissions").i("requestPermission onSuccess")
            Logger.tag("insertCalendar").i("requestPermission onSuccess")
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
                    rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)
            ) {
                if (CalendarPermissionConfig.checkOp(BaseActivity.getActivity2(), CalendarPermissionConfig.getOpWriteCalendar()) &&
                        CalendarPermissionConfig.checkOp(BaseActivity.getActivity2(), CalendarPermissionConfig.getOpReadCalendar())) {
                    if (!rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                            !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.getActivity2(), Manifest.permission.READ_CALENDAR) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.getActivity2(), Manifest.permission.WRITE_CALENDAR)) {

                        // Same steps as the request path: three notifications, seven morning calls
                        // and one afternoon call, the toast, then "1".
                        GlobalScope.launch(Dispatchers.IO) {
                            val reminderScheduler = ReminderScheduler
                            reminderScheduler.showNotification(AdPresenter.currentActivity(), "【人人健步】签到领金币啦!")
                            reminderScheduler.showNotification(AdPresenter.currentActivity(), "【人人健步】手指点一点，奖励轻松得，勤签到快提现")
                            reminderScheduler.showNotification(AdPresenter.currentActivity(), "【人人健步】幸运大转盘，看图猜答案，动手动脑赢金币")
                            (0..6).forEach {
                                RRX5WebViewHelper.callScheduleMorningReminder(it)
                                if (it==0) {
                                    RRX5WebViewHelper.callScheduleAfternoonReminder(it)
                                }
                            }
                            ToastUtils.toast("开启签到通知成功")
                            callback.onResult("1")
                        }
                    }
                }
            }
        }
    }
}
