/*
 * Routable task service whose refresh asks the router for the main service, takes the task
 * fragment it hosts, and either reloads that page or refreshes its tasks.
 */
package com.weldeza.module.task.component.service

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.weldeza.module.task.component.TaskFragment
import lib.base.common.router.AdPresenter
import service.ITaskService
import service.OnBottomNavigationSelected

@Route(path = "/task/service")
class TaskServiceImpl : ITaskService {
    override fun init(context: Context?) {
    }

    override fun openFragment(fragmetPath: String) {
    }

    override fun refresh(isForceRefresh: Boolean) {
        val mainService = AdPresenter.navigation("/main/service")
        // If the main service is not an OnBottomNavigationSelected, or the fragment is not a
        // TaskFragment, the as? casts yield null and refresh does nothing.
        val fragment = (mainService as? OnBottomNavigationSelected)?.getFragment("/module_task/index")
        if (isForceRefresh) {
            (fragment as? TaskFragment)?.reloadPage()
        } else {
            (fragment as? TaskFragment)?.refreshTask()
        }
    }
}
