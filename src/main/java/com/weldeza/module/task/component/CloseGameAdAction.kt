/*
 * Shared no-argument action that makes the shared game ad dialog show its ad.
 */
package com.weldeza.module.task.component

class CloseGameAdAction : () -> Unit {
    override fun invoke() {
        WVJBWebViewHelper.gameAdDialog.showAd()
    }

    companion object {
        val INSTANCE = CloseGameAdAction()
    }
}
