package com.weldeza.module.walk.component

import android.view.View
import app.base.core.presenter.AdPresenter
import service.OnBottomNavigationSelected

object TaskTabClickListener: View.OnClickListener {
    override fun onClick(v: View?) {
        ((AdPresenter.getService("/main/service") as OnBottomNavigationSelected).
        createFragment("/module_task/active"))
    }
}
