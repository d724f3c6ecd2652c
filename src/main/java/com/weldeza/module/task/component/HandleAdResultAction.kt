/*
 * Dispatches on the result code given at construction. Codes 3 and 5 show the shared normal ad
 * dialog. Code 6 reports to the page and asks the view model to reload the share QR code. Any
 * other code does nothing.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 按结果码分发广告结果。
 *
 * 决定是弹普通广告对话框还是直接回传给 H5。
 */
class HandleAdResultAction(
    private val result: Int,
    private val view: WVJBWebView,
    private val callbackName: String,
    private val model: GameViewModel?
) : () -> Unit {
    private fun handleAdResult() {
        when (result) {
            // 3 与 5 共用同一个普通广告对话框入口。
            3, 5 -> {
                GameWVJBWebViewHelper.normalAdDialog.show()
                result
            }

            6 -> { // 回传结果并让 ViewModel 重新加载。
                view.o(callbackName, result)
                // The view model is nullable, so without one only the page is notified.
                model?.loadShareQrcode()
            }
        }
    }

    override fun invoke() = handleAdResult()
}
