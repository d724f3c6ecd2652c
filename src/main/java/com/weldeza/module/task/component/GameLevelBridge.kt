/*
 * Handles a level result sent from the page. It parses the result into the helper's shared
 * gameJson, awards coins for the level on success or shows the game ad dialog on failure, then
 * replies "1". Any error replies "0".
 */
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

    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any?>) {
        try {
            // A parse failure leaves the previous gameJson in place.
            RRX5WebViewHelper.gameJson = JSONObject(data.toString())
            // A missing "isSuccess" or "level" key throws and ends up in the catch below, so no
            // coins are awarded and no dialog is shown.
            if (RRX5WebViewHelper.gameJson.getBoolean("isSuccess")) {
                // Reading the lazy view model creates it on first use.
                viewModel.value.winCoin(RRX5WebViewHelper.gameJson.getInt("level"))
            } else {
                RRX5WebViewHelper.callShowGameAdDialog(
                    fragment,
                    null,
                    viewModel.value,
                    webView
                )
            }
            callback.onResult("1")
        } catch (th: Throwable) {
            callback.onResult("0")
        }
    }


}
