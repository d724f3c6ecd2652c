/*
 * Lifecycle observer that, when the fragment is destroyed, unregisters itself and destroys the
 * object returned by GameWVJBWebViewHelper.getBridgeCallback, if any.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

class ShowAdObserver(val fragment: Fragment) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(source: LifecycleOwner?) {
        // Removing itself first means it receives no further events from the fragment's lifecycle.
        fragment.lifecycle.removeObserver(this)
        val adView = GameWVJBWebViewHelper.getBridgeCallback()
        adView?.destroy()
    }
}
