/*
 * Destroys the shared ad view from RRX5WebViewHelper once the observed fragment reaches
 * ON_DESTROY.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import ads.core.AdView

class AdDestroyObserver(
    private val fragment: Fragment
) : LifecycleObserver{
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(source: LifecycleOwner?) {
        // Unregisters first so the fragment's lifecycle stops holding this observer before
        // teardown.
        fragment.lifecycle.removeObserver(this)
        val bridge: AdView? = RRX5WebViewHelper.getBridge()
        // Nothing is destroyed when the helper has no bridge.
        bridge?.destroy()
    }
}
