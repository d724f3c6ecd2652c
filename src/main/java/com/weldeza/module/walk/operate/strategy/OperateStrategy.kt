/*
 * Holds one shared PeriodStrategy and ties its teardown to a fragment's lifecycle. start builds
 * and starts a strategy when none is held. When one is already held, start replaces it only if
 * update is true. The shared observer destroys the held strategy on ON_DESTROY and clears the
 * reference, so a later start builds a fresh one.
 */
package com.weldeza.module.walk.operate.strategy

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import lib.base.common.log.Logger
import app.operate.check.OperateCondition
import app.operate.lifecycle.PageLifecycle

import com.weldeza.module.walk.data.OperateEntity

object OperateStrategy {
    private var operateDialog: PageLifecycle? = null
    private var strategyLifecycle: Lifecycle? = null

    private val observer:LifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner?) {
            Logger.withTag("OperateDialog").log("strategy stop : $operateDialog")
            operateDialog?.destory()
            operateDialog = null
        }
    }

    fun start(config: List<OperateEntity>, fragment: Fragment, checker: OperateCondition,update:Boolean) {
        if (operateDialog!=null){
            // Without update, the running strategy and its config stay as they are and only the
            // observer is re-registered below.
            if (update){
                operateDialog?.destory()
                operateDialog=null
                strategyLifecycle?.removeObserver(observer)
                strategyLifecycle = fragment.lifecycle
                operateDialog = PeriodStrategy(config, fragment, checker).also {
                    it.start()
                }
            }
            Logger.DebugLog.withTag("OperateDialog").log("update=$update")
        } else {
            strategyLifecycle = fragment.lifecycle
            operateDialog = PeriodStrategy(config, fragment, checker).also {
                it.start()
            }
        }

        // Removing before adding keeps the observer registered once on this fragment, even when
        // start is called again with the same fragment.
        fragment.lifecycle.removeObserver(observer)
        fragment.lifecycle.addObserver(observer)
    }
}
