/*
 * Does the same forwarding as FragmentBridgeHandler but calls
 * RRX5WebViewHelper.callShowSignInDialog2. A null payload arrives there as "null".
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment

/**
 * Fragment-WebView 桥接回调 Handler
 * 把请求传递给 Fragment 中的 WebView
 * 需要回调的情况
 */
class FragmentCallbackHandler(
    private val fragment: Fragment,
    private val view: ZmX5WebView
) : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {
        RRX5WebViewHelper.callShowSignInDialog2(fragment,data.toString(),callBack,view)
    }
}
