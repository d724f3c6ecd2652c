/*
 * Runs the sign-in notification setup directly on the caller's thread. It posts three fixed
 * notifications, then schedules the morning notice for n from 0 to 6 and the afternoon notice for
 * n = 0 only. It then shows a success toast and answers the bridge callback with "1".
 */
package com.weldeza.module.task.component

import app.analytics.ReminderScheduler
import com.tbruyelle.rxpermissions2.RxPermissions as PermissionRequester
import lib.base.common.router.AdPresenter
import com.base.common.util.ToastUtils
import wendu.webviewjavascriptbridge.WVJBWebView

class NotificationSwitchHandler(
    private val permissions: PermissionRequester,
    private val callback: WVJBWebView.WVJBResponseCallback<Any>
) {

    fun notifySwitchOn() {
        ReminderScheduler.showNotification(AdPresenter.context, "【人人健步】签到领金币啦!")
        ReminderScheduler.showNotification(
            AdPresenter.context,
            "【人人健步】手指点一点，奖励轻松得，勤签到快提现"
        )
        ReminderScheduler.showNotification(
            AdPresenter.context,
            "【人人健步】幸运大转盘，看图猜答案，动手动脑赢金币"
        )
        for (n in 0..6) {
            WVJBWebViewHelper.scheduleMorningNotice(n)
            if (n == 0) {
                WVJBWebViewHelper.scheduleAfternoonNotice(n)
            }
        }

        ToastUtils.toast("开启签到通知成功")
        callback.onResult("1")
    }

}
