package com.weldeza.module.walk.operate

import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference

/**
 * Starts the timed popups on the walk tab. The tab registers itself with a callback for when a
 * popup's reward is done; a change of the signed-in user starts them afresh.
 */
object OperateManager {
    private var entrance = WeakReference<Fragment>(null)
    private var callback: () -> Unit = {}

    fun registerVideoEntrance(fragment: Fragment, callback: () -> Unit) {
        entrance = WeakReference(fragment)
        this.callback = callback
    }

    fun onLoginStateChange() {
    }
}
