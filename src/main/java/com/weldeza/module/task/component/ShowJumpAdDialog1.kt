/*
 * Singleton callback that fetches the helper's jump dialog and has it show its ad.
 */
package com.weldeza.module.task.component

object ShowJumpAdDialog1 : Function0<Unit> {
    override fun invoke() {
        showJumpAd()
    }

    private fun showJumpAd() {
        val dialog = GameWVJBWebViewHelper.getJumpDialog()
        dialog.showAd()
    }
}
