/*
 * Updates the shared check-in dialog to this level, then reports the pd_c event.
 */
package com.weldeza.module.task.component

import app.sdk.EventReporter

class SignInLevelAction(val level: Int) : () -> Unit {

    override fun invoke() {
        WVJBWebViewHelper.checkInDialog
                .updateLevel(level)

        EventReporter.report("pd_c")

    }
}
