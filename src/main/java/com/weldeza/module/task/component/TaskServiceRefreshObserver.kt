/*
 * Reacts to a Boolean live value: each true looks up the task service and calls refresh(false),
 * and false does nothing.
 */
package com.weldeza.module.task.component

import androidx.lifecycle.Observer
import lib.base.common.router.AdPresenter
import service.ITaskService

/**
 * 值为 true 时刷新任务服务
 */
object TaskServiceRefreshObserver : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
       if(t){
           val taskService = AdPresenter.getService("/task/service") as ITaskService
           taskService.refresh(false)
       }
    }
}
