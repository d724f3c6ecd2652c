/*
 * Removes itself from the fragment's lifecycle when the fragment is destroyed. It then destroys
 * the shared WVJBWebViewHelper.webViewCallback, if one is set.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

//生命周期
class AdLifecycleObserver(private val fragment: Fragment): LifecycleObserver{
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(source:LifecycleOwner?){
        fragment.lifecycle.removeObserver(this)

        WVJBWebViewHelper.webViewCallback?.destroy()
    }
}
