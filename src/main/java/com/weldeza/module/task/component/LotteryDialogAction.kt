/*
 * Sets the type of the shared exchange dialog to the level captured at construction.
 */
package com.weldeza.module.task.component

class LotteryDialogAction(
    private val level: Int
) : () -> Unit{
    override fun invoke() {
        showLotteryDialog()
    }

    private fun showLotteryDialog() {
        RRX5WebViewHelper.getExchangeDialog().setType(level)
    }
}
