package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

class GameDoubleAction(val model: GameViewModel, val view: WVJBWebView) : () -> Unit {
    override fun invoke() {
        if (WVJBWebViewHelper.gameJsonObject.getBoolean("isSuccess")) {
            model.doubleWinCoin(WVJBWebViewHelper.gameJsonObject.getInt("level"))
        }

        view.n("gameDoubleCallback")
        WVJBWebViewHelper.gameAdDialog.dismissAllowingStateLoss()

    }
}
