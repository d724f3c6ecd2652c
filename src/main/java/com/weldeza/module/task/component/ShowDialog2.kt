/*
 * Callback that calls n on the web view with "lotteryAdCallback" and then closes the shared
 * exchange dialog.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

class ShowDialog2(val view: WVJBWebView) : Function0<Unit> {
    override fun invoke() {
        // 通知页面抽奖广告回调，并关闭弹窗
        closeLotteryAd()
    }

    private fun closeLotteryAd() {
        view.n("lotteryAdCallback")
        // The dialog is dismissed only while it is attached, so a second invocation does nothing
        // to it.
        if (GameWVJBWebViewHelper.getExchangeDialog().isAdded) {
            GameWVJBWebViewHelper.getExchangeDialog().dismissAllowingStateLoss()
        }
    }
}
