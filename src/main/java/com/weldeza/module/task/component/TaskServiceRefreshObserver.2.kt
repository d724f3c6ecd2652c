/*
 * LiveData observer that refreshes the "/task/service" task service with false each time it sees
 * true, and ignores false.
 */
package com.weldeza.module.task.component

import androidx.lifecycle.Observer
import core.base.app.router.AdPresenter
import service.ITaskService

object TaskServiceRefreshObserver : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            (AdPresenter.router.getService("/task/service") as ITaskService).refresh(false)
        }
    }
}
