/*
 * Forwards a web page request to an ad load. The JSON payload names the ad and a JS callback. The
 * ad is loaded and a ChaPingAdObserver is attached under the fragment's lifecycle. The page is
 * answered at once with "1", or with "0" if parsing or loading throws.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdSwitch
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lib.base.common.log.Logger
import org.json.JSONObject

class ChaPingAdHandler internal constructor(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val webView: ZmX5WebView
) : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            // With ads switched off the method returns before using callback, so the page gets
            // neither "1" nor "0".
            if (AdSwitch.isClosed()) {
                return
            }
            val jsonObject = JSONObject(data.toString())
            val callBack = jsonObject.getString("callBack")
            val chaPingAdName = jsonObject.getString("chaPingAdName")
            Logger.tag(RRX5WebViewHelper.getLogTag()).d("showChaPingAd=====jsonObject=$jsonObject")
            AdManager.load(chaPingAdName)?.observe(fragment, ChaPingAdObserver(container, webView, callBack, chaPingAdName))
            callback.onResult("1")
        } catch (th: Throwable) {
            Logger.tag("showChaPingAd").e("Throwable=${th.printStackTrace()}")
            callback.onResult("0")
        }
    }
}
