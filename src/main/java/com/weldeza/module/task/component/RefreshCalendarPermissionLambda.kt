/*
 * Runs with a list of permission results and then schedules the two calendar reminders. If any
 * element has a false b flag, it logs a failure under the Calendar and Permissions tags and
 * returns. Otherwise it checks the calendar read and write permissions three ways: through
 * rxPermissions.j and l, through CalendarPermissionConfig app-op checks, and through the rationale
 * state on the top activity. Only when every check passes does it launch reminder scheduling on
 * the IO dispatcher.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.base.common.BaseActivity
import core.base.app.router.RouteService
import e.n.a.b_2
import e.n.a.c_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.analytics.ReminderScheduler
import app.support.CalendarPermissionConfig
import util.log.Logger

class RefreshCalendarPermissionLambda(private val rxPermissions: c_2) : (List<b_2>) -> Unit {
    override fun invoke(it: List<b_2>) {
        // Stops at the first permission that was not granted.
        it.forEach { permission ->
            if (!permission.b) {
                // The c flag only chooses between the onFailure and onFailureWithNeverAsk
                // messages. Both paths log and return without scheduling anything.
                if (permission.c) {
                    listOf(permission.a).forEach { Logger.tag("Calendar").d("requestPermission onFailure$it") }
                    Logger.tag("Permissions").d("requestPermission onFailure")
                } else {
                    listOf(permission.a).forEach { Logger.tag("Calendar").d("requestPermission onFailureWithNeverAsk$it") }
                    Logger.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                }
                return
            }
        }
        Logger.tag("Calendar").log("requestPermission onSuccess")
        // Every condition must hold: j true for both permissions, both app ops passing, l false
        // for both, and no rationale to show for either. Any failing check ends the call without a
        // log.
        if (rxPermissions.j(Manifest.permission.WRITE_CALENDAR) && rxPermissions.j(Manifest.permission.READ_CALENDAR)) {
            if (CalendarPermissionConfig.checkOp(BaseActivity.topActivity(), CalendarPermissionConfig.readCalendarOp())
                    && CalendarPermissionConfig.checkOp(BaseActivity.topActivity(), CalendarPermissionConfig.writeCalendarOp())) {
                if (!rxPermissions.l(Manifest.permission.READ_CALENDAR) && !rxPermissions.l(Manifest.permission.WRITE_CALENDAR) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.topActivity(), Manifest.permission.READ_CALENDAR)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.topActivity(), Manifest.permission.WRITE_CALENDAR)
                ) {
                    // GlobalScope ties this work to no lifecycle. The current activity is read
                    // inside the coroutine for each reminder, not captured at launch.
                    GlobalScope.launch(Dispatchers.IO) {
                        ReminderScheduler.addReminder(RouteService.currentActivity(), "【欢乐走路】手指点一点，奖励轻松得，勤签到快提现", 8)
                        ReminderScheduler.addReminder(RouteService.currentActivity(), "【欢乐走路】幸运大转盘，看图猜答案，动手动脑赢金币", 15)
                    }
                }
            }
        }
    }
}
