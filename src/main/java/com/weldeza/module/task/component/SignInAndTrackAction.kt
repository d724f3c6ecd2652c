/*
 * Signs in for the given day on the shared check-in dialog, then reports the pd_c event.
 */
package com.weldeza.module.task.component

import app.sdk.EventReporter

/**
 * 用户点击“立即签到”后执行签到并上报打点。
 */
class SignInAndTrackAction(
    private val day: Int
) : () -> Unit {
    private fun signInAndTrack() {
        GameWVJBWebViewHelper.checkInDialog.signIn(day)
        EventReporter.report("pd_c")
    }

    override fun invoke() = signInAndTrack()
}
