/*
 * Moves the shared check-in dialog to the given day and reports the "pd_c" event.
 */
package com.weldeza.module.task.component

import app.sdk.EventReporter

class SignInActionHandler(
    private val day: Int
) : () -> Unit {
    override fun invoke() {
        RRX5WebViewHelper.checkInDialog.updateLevel(day)
        EventReporter.report("pd_c")
    }
}
