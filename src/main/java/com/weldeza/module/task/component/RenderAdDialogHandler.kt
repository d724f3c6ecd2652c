/*
 * Logs entry, then hands the page's raw data, the callback and the web view to the helper to show
 * the custom render ad dialog inside the given view group.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lib.base.common.log.Logger

internal class RenderAdDialogHandler(
    private val fragment: Fragment,
    private val webView: ZmX5WebView,
    private val group: ViewGroup
) : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        Logger.withTag(RRX5WebViewHelper.getLogTag()).log("==========showCustomerRenderAdDialog==enter")
        // Any throwable is caught and dropped, and this method never answers the callback itself.
        try {
            RRX5WebViewHelper.callShowCustomerRender(fragment, data.toString(), callback, webView, group)
        } catch (e: Throwable) {
        }
    }


}
