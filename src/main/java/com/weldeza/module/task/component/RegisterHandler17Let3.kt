/*
 * Turns on sign-in reminders: it sends three fixed notifications and has GameWVJBWebViewHelper
 * schedule morning notices for indices 0 to 6 and an afternoon notice only for 0. It then shows a
 * success toast and replies "1"; if a step throws, no reply is sent.
 */
package com.weldeza.module.task.component

import app.analytics.ReminderScheduler
import com.base.common.util.ToastUtils
import common.base.core.context.AdPresenter
import wendu.webviewjavascriptbridge.WVJBWebView

suspend fun registerHandler17Let3(
    resultCallback: WVJBWebView.WVJBResponseCallback<Any>
) {
    ReminderScheduler.sendNotification(
        AdPresenter.getContext(),
        "【人人健走】签到领金币啦!"
    )
    ReminderScheduler.sendNotification(
        AdPresenter.getContext(),
        "【人人健走】手指点一点，奖励轻松得，勤签到快提现"
    )
    ReminderScheduler.sendNotification(
        AdPresenter.getContext(),
        "【人人健走】幸运大转盘，看图猜答案，动手动脑赢金币"
    )
    // Seven morning calls, indices 0 to 6; the afternoon call runs once, with 0.
    for (i in 0..6) {
        GameWVJBWebViewHelper.callScheduleMorningNotice(i)
        if (i == 0) {
            GameWVJBWebViewHelper.callScheduleAfternoonNotice(i)
        }
    }
    ToastUtils.toast( "开启签到通知成功")
    resultCallback.onResult("1")

}
