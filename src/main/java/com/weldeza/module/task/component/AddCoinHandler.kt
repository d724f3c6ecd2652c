/*
 * Bridge handler that reads an integer "coin" from the JavaScript payload and passes it with the
 * injected fragment to WVJBWebViewHelper.showLotteryFailDialog, then replies "1" to the page.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 添加金币处理器
 * 
 * 设计原则：
 * 1. 依赖 Fragment（需要构造函数注入）
 * 2. 使用项目现有的 WVJBWebViewHelper
 * 
 * 职责：处理 JavaScript 层的添加金币/显示抽奖失败对话框请求
 * 接口格式：{"coin":100}
 */
class AddCoinHandler<T, R>(
    private val fragment: Fragment
) : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val jsonObject = JSONObject(s.toString())
            // getInt throws when "coin" is absent or not numeric, so the catch replies "0" and no
            // dialog is shown; for example {"coin":"abc"} yields "0".
            val coin = jsonObject.getInt("coin")
            WVJBWebViewHelper.showLotteryFailDialog(fragment, coin)
            defaultCallback.onResult("1")
        } catch (throwable: Throwable) {
            defaultCallback.onResult("0")
        }
    }
}
