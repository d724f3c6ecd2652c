/*
 * Registers a "payByWX" handler on a WVJBWebView that passes a pay type from page JSON to
 * WxPayHelper.
 */
package app.mine.support

import com.rr.walk.wxapi.WxPayHelper
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 支付桥
 */
class PayBridge {

    companion object Registrar {
        fun register(webview: WVJBWebView) {
            webview.registerHandler("payByWX", PayByWxHandler)
        }

        object PayByWxHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
            override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>?) {
                // Non-string data is dropped. JSONObject throws if the string lacks "type", and
                // the callback is never answered.
                if (!(data is String)) return
                WxPayHelper.launchPay(JSONObject(data).getString("type"))
            }
        }
    }
}
