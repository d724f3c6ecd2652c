/*
 * Callback run after the double-reward ad: it may award double coins, then calls n with
 * "gameDoubleCallback" and dismisses the game ad dialog.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

class ShowGameAdDialog2(val model: GameViewModel, val view: WVJBWebView) : Function0<Unit> {

    override fun invoke() {
        onDoubleRewardComplete()
    }

    private fun onDoubleRewardComplete() {
        // Reads the shared game object; a missing "isSuccess" key throws JSONException before the
        // dialog is dismissed.
        val isSuccess = GameWVJBWebViewHelper.getGameJsonObject().getBoolean("isSuccess")
        if (isSuccess) {
            // For example, a stored object {"isSuccess":true,"level":3} leads to winDoubleCoin(3).
            model.winDoubleCoin(GameWVJBWebViewHelper.getGameJsonObject().getInt("level"))
        }

        this.view.n("gameDoubleCallback")
        GameWVJBWebViewHelper.getGameAdDialog().dismissAllowingStateLoss()
    }
}
