/*
 * Grants double coins for the level in the stored jump JSON, fires the JavaScript callback named
 * by its "callBack" field, then dismisses the jump dialog.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel

class JumpAdSuccessAction(
    private val viewModel: GameViewModel,
    private val webView: ZmX5WebView
) : () -> Unit{
    override fun invoke() {
        onJumpAdSuccess()
    }

    private fun onJumpAdSuccess() {
        viewModel.jumpDoubleCoin(RRX5WebViewHelper.getJumpJson().getInt("level"))
        webView.invokeCallback(RRX5WebViewHelper.getJumpJson().getString("callBack"))
        RRX5WebViewHelper.getJumpDialog().dismissAllowingStateLoss()
    }
}
