/*
 * Stateless action that triggers the ad in the shared normal-ad dialog.
 */
package com.weldeza.module.task.component

object ShowNormalAdAction : () -> Unit{
    override fun invoke() {
        showNormalAd()
    }

    private fun showNormalAd() {
        RRX5WebViewHelper.getNormalAdDialog().showAd()
    }
}
