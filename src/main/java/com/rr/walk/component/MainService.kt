/*
 * Exposes the main screen's tabs through the OnBottomNavigationSelected service at
 * "/main/service". Both lookups find the MainFragment among the current activity's fragments and
 * delegate to it. They return null when there is no current activity or no MainFragment.
 */
package com.rr.walk.component

import android.content.Context
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import service.OnBottomNavigationSelected

@Route(path = "/main/service")
class MainService : OnBottomNavigationSelected {
    override fun init(context: Context?) {
    }

    override fun getFragment(path: String): Fragment? {
        return BaseActivity.currentActivity()?.supportFragmentManager?.fragments?.firstOrNull {
            it is MainFragment
        }?.let { (it as MainFragment).findFragmentByPath(path) }
    }

    override fun createFragment(path: String): Fragment? {
        return BaseActivity.currentActivity()?.supportFragmentManager?.fragments?.firstOrNull {
            // The query string is cut off before selecting, so "/main/home?x=1" selects by
            // "/main/home".
            it is MainFragment
        }?.let { (it as MainFragment).selectTabByPath(path.substringBefore("?")) }
    }

    override fun setTabBarVisible(visible: Boolean) {
    }
}
