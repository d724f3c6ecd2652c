/*
 * Singleton callback that makes the shared game ad dialog show its ad.
 */
package com.weldeza.module.task.component

object ShowGameAdDialog1 : Function0<Unit> {
    override fun invoke() {
        showGameAd()
    }

    private fun showGameAd() {
        GameWVJBWebViewHelper.getGameAdDialog().showAd()
    }
}
