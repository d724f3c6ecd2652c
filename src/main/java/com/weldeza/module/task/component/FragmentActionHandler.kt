/*
 * Shows the newcomer dialog on the fragment through the helper, ignoring the page's data. It
 * answers "1" on success or "0" if showing throws.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment

internal class FragmentActionHandler(
    private val fragment: Fragment
) : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            RRX5WebViewHelper.callShowNewcomerDialog(fragment)
            callback.onResult("1")
        } catch (e: Throwable) {
            callback.onResult("0")
        }
    }
}
