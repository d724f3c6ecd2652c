/*
 * Shared no-argument action that makes the shared normal ad dialog show its ad.
 */
package com.weldeza.module.task.component

class CloseNormalAdAction : () -> Unit {
    override fun invoke() {
        WVJBWebViewHelper.normalAdDialog.showAd()
    }

    companion object {
        val INSTANCE: CloseNormalAdAction = CloseNormalAdAction()
    }
}
