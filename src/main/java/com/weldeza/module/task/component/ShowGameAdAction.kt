/*
 * Stateless action that asks the shared game ad dialog to show its ad.
 */
package com.weldeza.module.task.component

object ShowGameAdAction : () -> Unit{
    override fun invoke() {
        showGameAd()
    }

    private fun showGameAd() {
        RRX5WebViewHelper.getGameAdDialog().showAd()
    }
}
