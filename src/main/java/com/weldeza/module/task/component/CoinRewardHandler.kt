/*
 * Reads the integer coin value from the page's JSON and shows the lottery fail dialog with it. It
 * answers "1" on success and "0" if parsing or the dialog throws.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import org.json.JSONObject

internal class CoinRewardHandler(
    private val fragment: Fragment
) : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            val json = JSONObject(data.toString())
            // getInt throws when coin is missing or not convertible to an int, which lands in the
            // catch.
            val coinValue = json.getInt("coin")
            RRX5WebViewHelper.callShowLotteryFailDialog(fragment, coinValue)
            callback.onResult("1")
        } catch (e: Throwable) {
            callback.onResult("0")
        }
    }
}
