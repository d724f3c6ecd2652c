/*
 * Run after the game ad: awards double coins for the stored level only if the stored game JSON
 * reports isSuccess. It then notifies the page through gameDoubleCallback and dismisses the game
 * ad dialog.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel

class GameAdSuccessAction(
    private val viewModel: GameViewModel,
    private val webView: ZmX5WebView
) : () -> Unit{
    override fun invoke() {
        onGameAdSuccess()
    }

    private fun onGameAdSuccess() {
        if (RRX5WebViewHelper.getGameJson().getBoolean("isSuccess")) {
            viewModel.winDoubleCoin(RRX5WebViewHelper.getGameJson().getInt("level"))
        }
        webView.invokeCallback("gameDoubleCallback")
        RRX5WebViewHelper.getGameAdDialog().dismissAllowingStateLoss()
    }
}
