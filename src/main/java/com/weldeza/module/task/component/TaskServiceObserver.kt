/*
 * A lifecycle Observer that asks the service at /task/service to refresh with false each time it
 * receives true. False values are ignored.
 */
package com.weldeza.module.task.component

import androidx.lifecycle.Observer
import core.base.app.router.RouteService
import service.ITaskService

object TaskServiceObserver : Observer<Boolean> {

    override fun onChanged(isRefresh: Boolean) {
        if (isRefresh) {
            (RouteService.service("/task/service") as ITaskService).refresh(false)
        }
    }
}
