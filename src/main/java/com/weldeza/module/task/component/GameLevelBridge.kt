package com.weldeza.module.task.component

import androidx.fragment.app.Fragment

import com.weldeza.module.task.viewmodel.GameViewModel

import kotlin.reflect.KProperty

import org.json.JSONObject

class GameLevelBridge(
    private val viewModel: Lazy<GameViewModel>,
    private val fragment: Fragment,
    private val webView: ZmX5WebView
) : ZmX5WebView.JsHandler<Any?, Any?> {

    override fun handle(o: Any?, n: ZmX5WebView.JsCallback<Any?>) {
        try {
            RRX5WebViewHelper.gameJson = JSONObject(o.toString())
            if (RRX5WebViewHelper.gameJson.getBoolean("isSuccess")) {
                viewModel.value.winCoin(RRX5WebViewHelper.gameJson.getInt("level"))
            } else {
                RRX5WebViewHelper.callShowGameAdDialog(
                    fragment,
                    null,
                    viewModel.value,
                    webView
                )
            }
            n.onResult("1")
        } catch (th: Throwable) {
            n.onResult("0")
        }
    }


}
