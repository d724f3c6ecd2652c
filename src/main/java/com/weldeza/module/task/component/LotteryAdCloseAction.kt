/*
 * When the lottery ad closes, calls the page's lotteryAdCallback and dismisses the shared exchange
 * dialog if it is attached.
 */
package com.weldeza.module.task.component

class LotteryAdCloseAction(
    private val webView: ZmX5WebView
) : () -> Unit{
    override fun invoke() {
       onLotteryAdClose()
    }

    private fun onLotteryAdClose() {
        webView.invokeCallback("lotteryAdCallback")
        if (RRX5WebViewHelper.getExchangeDialog().isAdded) {
            RRX5WebViewHelper.getExchangeDialog().dismissAllowingStateLoss()
        }
    }
}
