/*
 * Action that pushes its level into the shared lottery-fail dialog.
 */
package com.weldeza.module.task.component

class ShowDialogLevelAction(val level: Int) : () -> Unit {
    override fun invoke() {
        WVJBWebViewHelper.lotteryFailAdDialog.updateLevel(level)
    }
}
