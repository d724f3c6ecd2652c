/*
 * Handles the result of a calendar permission request made for a WebView bridge call. The listener
 * gets the list of permission results. If any permission is denied, it logs the first denial and
 * stops. Otherwise it checks both calendar permissions again, using the requester, the app-op
 * checks and the rationale flags on BaseActivity.activity2. Only when every check passes does a
 * background coroutine post three fixed notifications, schedule reminders, show a toast and answer
 * the bridge callback with "1". On every other path the callback gets no result.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions as PermissionRequester
import app.analytics.ReminderScheduler
import lib.base.common.router.AdPresenter
import lib.base.common.log.Logger
import app.support.CalendarPermissionConfig
import com.base.common.BaseActivity
import com.base.common.util.ToastUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Passed where a function of List<Permission> is expected, so invoking it with the request's
 * results runs the whole flow. The requester is queried again afterwards for the current grant and
 * revoke state.
 */
class CalendarPermissionResultListener(
    private val permissions: PermissionRequester,
    private val callback: WVJBWebView.WVJBResponseCallback<Any>
): (List<Permission>) -> Unit {

    override fun invoke(list: List<Permission>) {
        // Stop at the first permission that was not granted
        for (each in list) {
            if (!each.granted) {
                // shouldShowRequestPermissionRationale separates a plain denial from a "never ask
                // again" denial, and only the log message differs.
                if (each.shouldShowRequestPermissionRationale) {
                    // The single-item list makes this loop run once, logging the denied
                    // permission's name.
                    for (name in listOf(each.name)) {
                        Logger.tag("insertCalendar").debug("requestPermission onFailure$name")
                    }
                    Logger.tag("Permissions").debug("requestPermission onFailure")
                } else {
                    for (name in listOf(each.name)) {
                        Logger.tag("insertCalendar").debug("requestPermission onFailureWithNeverAsk$name")
                    }
                    Logger.tag("Permissions").debug("requestPermission onFailureWithNeverAsk")
                }
                return
            }
        }

        Logger.tag("insertCalendar").info("requestPermission onSuccess")
        // The requester must report both calendar permissions as granted. Then the write and read
        // app-op checks must pass, neither permission may be revoked, and neither may still call
        // for a rationale. If any check fails, the method ends silently.
        if (permissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
            permissions.isGranted(Manifest.permission.READ_CALENDAR)) {
            val permissionHelper = CalendarPermissionConfig
            if (permissionHelper.checkOp(
                    BaseActivity.activity2,
                    permissionHelper.writeCalendarOp()
                ) &&
                permissionHelper.checkOp(
                    BaseActivity.activity2,
                    permissionHelper.readCalendarOp()
                ) &&
                !permissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
                !permissions.isRevoked(Manifest.permission.WRITE_CALENDAR) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    BaseActivity.activity2,
                    Manifest.permission.READ_CALENDAR
                ) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    BaseActivity.activity2,
                    Manifest.permission.WRITE_CALENDAR
                )
            ) {
                GlobalScope.launch(Dispatchers.IO) {
                    ReminderScheduler.showNotification(
                        AdPresenter.context,
                        "【人人健步】签到领金币啦!"
                    )
                    ReminderScheduler.showNotification(
                        AdPresenter.context,
                        "【人人健步】手指点一点，奖励轻松得，勤签到快提现"
                    )
                    ReminderScheduler.showNotification(
                        AdPresenter.context,
                        "【人人健步】幸运大转盘，看图猜答案，动手动脑赢金币"
                    )
                    // n runs from 0 through 6, so the morning notice is scheduled seven times and
                    // the afternoon notice only once, for n = 0.
                    for (n in 0..6) {
                        WVJBWebViewHelper.scheduleMorningNotice(n)
                        if (n == 0) {
                            WVJBWebViewHelper.scheduleAfternoonNotice(n)
                        }
                    }

                    ToastUtils.toast("开启签到通知成功")
                    // The string "1" is the success result the page receives. It is sent only
                    // after the scheduling above has run on the IO dispatcher.
                    callback.onResult("1")
                }
            }
        }
    }
}
