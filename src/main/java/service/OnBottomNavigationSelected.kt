/*
 * An ARouter provider interface for the bottom tabs. onSelected and selectTab both default to
 * createFragment and discard the fragment it returns. An implementation that only overrides
 * createFragment therefore makes both of them switch tabs.
 */
package service

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider

/** The main page's service ("/main/service"): its bottom tabs by router path. */
interface OnBottomNavigationSelected : IProvider {
    fun getFragment(path: String): Fragment?

    /** Switches to the tab of [path] and returns its fragment. */
    fun createFragment(path: String): Fragment?

    fun setTabBarVisible(visible: Boolean)

    fun onSelected(path: String) {
        createFragment(path)
    }

    fun selectTab(path: String) {
        createFragment(path)
    }
}
