/*
 * Awards doubled coins for the stored level, but only if the stored result succeeded. It then
 * calls the page's gameDoubleCallback and closes the game ad dialog.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

class GameDoubleAction(val model: GameViewModel, val view: WVJBWebView) : () -> Unit {
    override fun invoke() {
        // LotteryAdResultHandler stores gameJsonObject, and getBoolean throws if isSuccess is
        // missing.
        if (WVJBWebViewHelper.gameJsonObject.getBoolean("isSuccess")) {
            model.winDoubleCoin(WVJBWebViewHelper.gameJsonObject.getInt("level"))
        }

        view.callHandler("gameDoubleCallback")
        WVJBWebViewHelper.gameAdDialog.dismissAllowingStateLoss()

    }
}
