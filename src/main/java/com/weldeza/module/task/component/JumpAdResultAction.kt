/*
 * Awards doubled jump coins for the level stored by GameLevelHandler. It then calls the page
 * handler named by the stored callBack field and closes the jump dialog.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

class JumpAdResultAction(val model: GameViewModel, val view: WVJBWebView) : () -> Unit {
    override fun invoke() {
        model.jumpDoubleCoin(WVJBWebViewHelper.jumpJsonObject.getInt("level"))
        view.callHandler(WVJBWebViewHelper.jumpJsonObject.getString("callBack"))
        WVJBWebViewHelper.jumpDialog.dismissAllowingStateLoss()
    }
}
