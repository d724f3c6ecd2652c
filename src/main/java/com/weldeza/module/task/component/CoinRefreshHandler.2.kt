/*
 * Bridge handler that ignores its payload, triggers CoinInfoLiveData.refresh() and replies "1" as
 * soon as refresh() returns, so the reply only confirms that the refresh was requested.
 */
package com.weldeza.module.task.component

import livedata.CoinInfoLiveData

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 金币刷新处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，单例模式
 * 2. 直接调用 CoinInfoLiveData.refresh()
 * 
 * 职责：处理 JavaScript 层的刷新金币请求
 */
class CoinRefreshHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        CoinInfoLiveData.refresh()
        defaultCallback.onResult("1")
    }
    
    companion object {
        val instance = CoinRefreshHandler<Any, Any>()
    }
}
