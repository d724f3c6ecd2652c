/*
 * Bridge handler for a lottery result that the page sends as JSON, which it stores as the shared
 * game object. A success awards coins for the level, while a failure opens the game ad dialog with
 * no coin entity. It replies "1", or "0" if anything throws.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import com.weldeza.module.task.viewmodel.GameViewModel
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import kotlin.reflect.KProperty

class LotteryAdResultHandler(val viewModel: Lazy<GameViewModel>, val fragment: Fragment, val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(obj: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // GameDoubleAction later reads isSuccess and level from this stored object.
            WVJBWebViewHelper.gameJsonObject = JSONObject(obj.toString())
            if (WVJBWebViewHelper.gameJsonObject.getBoolean("isSuccess")) {
                viewModel.value.winCoin(WVJBWebViewHelper.gameJsonObject.getInt("level"))
            } else{
                WVJBWebViewHelper.showGameAdDialog(fragment,null, viewModel.value, view)
            }
            callback.onResult("1")
        } catch (throwable: Throwable) {
            callback.onResult("0")
        }
    }
}
