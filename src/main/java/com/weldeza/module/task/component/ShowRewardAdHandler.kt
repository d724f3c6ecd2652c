/*
 * Bridge handler that turns the page's payload into a string and passes it, with the callback and
 * view, to the helper's handleSignInShowDialog2. It sends no reply itself.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

class ShowRewardAdHandler (val fragment: Fragment, val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(obj: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val s = obj.toString()
        WVJBWebViewHelper.handleSignInShowDialog2(fragment, s, callback, view)
    }
}
