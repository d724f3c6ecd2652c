/*
 * Adds two calendar reminders in order using AdPresenter's current context, and it must be called
 * from a coroutine.
 */
package com.weldeza.module.task.component

import common.base.core.router.AdPresenter
import app.analytics.ReminderScheduler

/**
 * 授权成功后添加日历提醒
 */

suspend fun showCalendarPromotionTips() {
    ReminderScheduler.addReminder( AdPresenter.currentContext(), "【乐途宝】手指点一点，奖励轻松得，勤签到快提现", 8)
    ReminderScheduler.addReminder( AdPresenter.currentContext(), "【乐途宝】幸运大转盘，看图猜答案，动手动脑赢金币", 15)
}
