/*
 * A single no-argument action that shows the shared normal ad dialog.
 */
package com.weldeza.module.task.component

/**
 * 展示普通广告弹框。
 */
object ShowAdDialogAction : () -> Unit {
    private fun showAdDialog() {
        GameWVJBWebViewHelper.normalAdDialog.show()
    }

    override fun invoke() = showAdDialog()
}
