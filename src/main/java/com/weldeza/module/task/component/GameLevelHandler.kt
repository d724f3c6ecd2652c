/*
 * Bridge handler that parses the page's payload as JSON, stores it as the shared jump object and
 * has the view model award coins for its level. It replies "1", or "0" if parsing, the level
 * lookup or the call throws.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import kotlin.reflect.KProperty

class GameLevelHandler(val viewModel: Lazy<GameViewModel>) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(obj: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // JumpAdResultAction later reads level and callBack from this stored object.
            WVJBWebViewHelper.jumpJsonObject = JSONObject(obj.toString())
            viewModel.value.jumpCoin(WVJBWebViewHelper.jumpJsonObject.getInt("level"))
            callback.onResult("1")
        } catch (throwable: Throwable) {
            callback.onResult("0")
        }
    }
}
