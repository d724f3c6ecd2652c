/*
 * Stateless action that triggers the ad in the shared jump dialog.
 */
package com.weldeza.module.task.component

object ShowJumpAdAction : () -> Unit{
    override fun invoke() {
        showJumpAd()
    }

    private fun showJumpAd() {
        RRX5WebViewHelper.getJumpDialog().showAd()
    }
}
