/*
 * Parses the page's jump request into the helper's shared jumpJson and asks the view model to
 * grant jump coins for its level. It replies "1", or "0" on any error.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel

import kotlin.reflect.KProperty

import org.json.JSONObject

class GameLevelInfoBridge(
    private val viewModel: Lazy<GameViewModel>
) : ZmX5WebView.JsHandler<Any?, Any?> {
    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any?>) {
        try {
            RRX5WebViewHelper.jumpJson = JSONObject(data.toString())
            // A missing "level" key throws before any coins are granted.
            viewModel.value.jumpCoin(RRX5WebViewHelper.jumpJson.getInt("level"))
            callback.onResult("1")
        } catch (th: Throwable) {
            callback.onResult("0")
        }
    }
}
