/*
 * Adds two fixed calendar reminders for the current activity, with the values 8 and 15.
 * RefreshCalendarPermissionLambda schedules the same pair.
 */
package com.weldeza.module.task.component

import core.base.app.router.RouteService
import app.analytics.ReminderScheduler

suspend fun refreshCalendarCoroutine() {
    ReminderScheduler.addReminder(RouteService.currentActivity(), "【欢乐走路】手指点一点，奖励轻松得，勤签到快提现", 8)
    ReminderScheduler.addReminder(RouteService.currentActivity(), "【欢乐走路】幸运大转盘，看图猜答案，动手动脑赢金币", 15)
}
