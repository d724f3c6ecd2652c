/*
 * On any click, looks up the /main/service router service and asks it to create the
 * /module_task/active fragment.
 */
package com.weldeza.module.walk.component

import android.view.View
import lib.base.common.router.AdPresenter
import service.OnBottomNavigationSelected

object TaskTabClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
        ((AdPresenter.getService("/main/service") as OnBottomNavigationSelected).
        createFragment("/module_task/active"))
    }
}
