/*
 * Shared no-argument action, reused through INSTANCE, that makes the shared jump dialog show its
 * ad.
 */
package com.weldeza.module.task.component

class CloseJumpAdAction : () -> Unit {
    override fun invoke() {
        WVJBWebViewHelper.jumpDialog.showAd()
    }

    companion object {
        val INSTANCE: CloseJumpAdAction = CloseJumpAdAction()
    }
}
