/*
 * Bridge handler that forwards the raw payload to WVJBWebViewHelper.showNormalAdDialog along with
 * the fragment, the lazily resolved GameViewModel, the callback and the web view, then replies
 * "1".
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment

import com.weldeza.module.task.viewmodel.GameViewModel

import kotlin.reflect.KProperty

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 游戏数据处理器
 * 
 * 设计原则：
 * 1. 依赖 Fragment、ViewModel 和 WVJBWebView（需要构造函数注入）
 * 2. 使用项目现有的 WVJBWebViewHelper
 * 
 * 职责：处理 JavaScript 层的显示游戏奖励广告请求
 */
class GameDataHandler<T, R>(
    private val fragment: Fragment,
    private val viewModel: Lazy<*>,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        "数据：${s}".let { message ->
            try {
                val gameViewModel = viewModel.value as GameViewModel
                // The callback is handed to the helper as well, so the page can get a reply from
                // it in addition to the "1" below; a throw from the cast or the helper yields "0".
                WVJBWebViewHelper.showNormalAdDialog(fragment, s.toString(), gameViewModel, defaultCallback, webView)
                defaultCallback.onResult("1")
            } catch (e: Throwable) {
                defaultCallback.onResult("0")
            }
        }
    }
}
