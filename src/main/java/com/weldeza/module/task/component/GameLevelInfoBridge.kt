package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel

import kotlin.reflect.KProperty

import org.json.JSONObject

class GameLevelInfoBridge(
    private val viewModel: Lazy<GameViewModel>
) : ZmX5WebView.JsHandler<Any?, Any?> {
    override fun handle(o: Any?, n: ZmX5WebView.JsCallback<Any?>) {
        try {
            RRX5WebViewHelper.jumpJson = JSONObject(o.toString())
            viewModel.value.jumpCoin(RRX5WebViewHelper.jumpJson.getInt("level"))
            n.onResult("1")
        } catch (th: Throwable) {
            n.onResult("0")
        }
    }
}
