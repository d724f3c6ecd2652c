/*
 * Passes the page's raw data, the view model, the callback and the web view to the helper to show
 * a normal ad, then answers "1". A throw from the helper answers "0".
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import com.weldeza.module.task.viewmodel.GameViewModel

internal class ViewModelActionHandler(
    private val fragment: Fragment,
    private val viewModel: Lazy<GameViewModel>,
    private val webView: ZmX5WebView
) : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            // The callback is also handed to the helper, and viewModel.value creates the lazy view
            // model on the first call.
            RRX5WebViewHelper.callShowNormalAd(fragment, data.toString(), viewModel.value, callback, webView)
            callback.onResult("1")
        } catch (e: Throwable) {
            callback.onResult("0")
        }
    }
}
