/*
 * A bridge handler bound to one fragment and its web view. It passes the payload as text, together
 * with the response callback, to GameWVJBWebViewHelper.callShowSignInDialog.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

class FragmentCallHandler(private val fragment: Fragment, private val webView: WVJBWebView) : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        // A null payload arrives as the text "null".
        GameWVJBWebViewHelper.callShowSignInDialog(fragment, data.toString(), callback, webView)
    }
}
