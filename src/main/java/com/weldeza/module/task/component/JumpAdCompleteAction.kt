/*
 * Finishes the jump ad flow from the shared jumpJsonObject: it doubles coins for its level, calls
 * the JavaScript function named by its callBack field, then dismisses the jump dialog.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 跳转广告对话框的回调。
 *
 * 按 `level` 通知 ViewModel，调用 `callBack` 指定的 JavaScript 方法，随后关闭对话框。
 */
class JumpAdCompleteAction(
    private val model: GameViewModel,
    private val view: WVJBWebView
) : () -> Unit {
    private fun completeAndDismiss() {
        // jumpJsonObject must hold level and callBack before this runs; a missing key throws here,
        // before the dialog is closed.
        model.jumpDoubleCoin(GameWVJBWebViewHelper.jumpJsonObject.getInt("level"))
        view.n(GameWVJBWebViewHelper.jumpJsonObject.getString("callBack"))
        GameWVJBWebViewHelper.jumpDialog.dismissAllowingStateLoss()
    }

    override fun invoke() = completeAndDismiss()
}
