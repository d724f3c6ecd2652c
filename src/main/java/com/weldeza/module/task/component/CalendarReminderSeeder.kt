/*
 * Schedules the same two fixed reminder notices against the current activity, with 8 and then 15
 * as the third argument. It is suspend, so it must be called from a coroutine.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import app.analytics.ReminderScheduler

internal suspend fun seedCalendarReminders() {
    ReminderScheduler.scheduleNotice(
        AdPresenter.router.currentActivity(),
        "【人人健步】手指点一点，奖励轻松得，勤签到快提现",
        8
    )
    ReminderScheduler.scheduleNotice(
        AdPresenter.router.currentActivity(),
        "【人人健步】幸运大转盘，看图猜答案，动手动脑赢金币",
        15
    )
}
