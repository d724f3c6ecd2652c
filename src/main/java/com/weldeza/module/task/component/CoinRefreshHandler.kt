/*
 * Refreshes the shared coin info and always answers the page with "1", whatever data it sent.
 */
package com.weldeza.module.task.component

import livedata.CoinInfoLiveData

internal object CoinRefreshHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        CoinInfoLiveData.refresh()
        callback.onResult("1")
    }
}
