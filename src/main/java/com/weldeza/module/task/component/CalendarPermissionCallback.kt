/*
 * Handles the result list of a calendar permission request. When every entry passes, both calendar
 * permissions and their app-op checks hold, and no rationale is pending, it adds two calendar
 * reminders on a coroutine. The checks run in a fixed order: the entry loop, then rxPermissions.j,
 * then CalendarPermissionConfig.checkOp, then rxPermissions.l and the rationale checks. If any
 * check fails, nothing is scheduled.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.base.common.BaseActivity
import common.base.core.router.AdPresenter
import e.n.a.b_2
import e.n.a.c_2
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.tree.TreeLogger
import m.b.b1
import app.analytics.ReminderScheduler
import app.support.CalendarPermissionConfig

/**
 * 日历权限处理回调
 * 权限全部授予后，添加两条日历提醒
 */
class CalendarPermissionCallback(private val rxPermissions: c_2) : (List<b_2>) -> Unit {
    override fun invoke(it: List<b_2>) {
        var isOnSuccess = true;
        // Only the first entry whose b is false is logged, and the break skips the rest. That
        // entry's c picks the log wording.
        loop@ for (e in it) {
            if (!e.b) {
                if (e.c) {
                    for (name in listOf(e.a)) {
                        TreeLogger.tag("Calendar").debug("requestPermission onFailure" + name)
                    }
                    TreeLogger.tag("Permissions").debug("requestPermission onFailure");
                } else {
                    for (name in listOf(e.a)) {
                        TreeLogger.tag("Calendar").debug("requestPermission onFailureWithNeverAsk" + name)
                    }
                    TreeLogger.tag("Permissions").debug("requestPermission onFailureWithNeverAsk");
                }
                isOnSuccess = false;
                break@loop
            }
        }
        if (isOnSuccess) {
            TreeLogger.tag("Calendar").info("requestPermission onSuccess");
            if (rxPermissions.j(Manifest.permission.WRITE_CALENDAR) &&
                rxPermissions.j(Manifest.permission.READ_CALENDAR)) {
                if (CalendarPermissionConfig.checkOp(
                        BaseActivity.activity2, CalendarPermissionConfig.readCalendarOp()) &&
                    CalendarPermissionConfig.checkOp(
                        BaseActivity.activity2, CalendarPermissionConfig.writeCalendarOp())) {
                    // Reminders are added only when rxPermissions.l is false for both permissions
                    // and Android reports no rationale to show for either. All of these checks use
                    // BaseActivity.activity2.
                    if (!rxPermissions.l(
                            Manifest.permission.READ_CALENDAR) &&
                        !rxPermissions.l(Manifest.permission.WRITE_CALENDAR) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity2, Manifest.permission.READ_CALENDAR) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity2, Manifest.permission.WRITE_CALENDAR)) {
                        // The reminders run in GlobalScope, so they are not bound to any screen's
                        // lifecycle. The text and the numbers 8 and 15 go to
                        // ReminderScheduler.addReminder unchanged.
                        GlobalScope.launch(b1.e()) {
                            ReminderScheduler.addReminder(AdPresenter.currentContext(), "【乐途宝】手指点一点，奖励轻松得，勤签到快提现", 8)
                            ReminderScheduler.addReminder(AdPresenter.currentContext(), "【乐途宝】幸运大转盘，看图猜答案，动手动脑赢金币", 15)
                        }
                    }
                }
            }
        }
    }
}
