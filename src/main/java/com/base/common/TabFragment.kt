/*
 * Looks up child views of the fragment's root by id and keeps them in a lazily created map. The
 * map is emptied in onDestroyView, so a recreated view hierarchy is searched again rather than
 * returning views from the old one.
 */
package com.base.common

import android.view.View

abstract class TabFragment : BaseFragment() {
    private var cache: HashMap<Int, View?>? = null
    override fun getCachedView(i: Int): View? {
        if (cache == null) cache = HashMap()
        val map = cache!!
        var view = map[i]
        if (view == null) {
            // Without a root view, such as before the view is created or after it is destroyed,
            // null is returned and nothing is cached.
            val root = getView() ?: return null
            view = root.findViewById(i)
            map[i] = view
        }
        return view
    }
    override fun clearViewCache() {
        cache?.clear()
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
    open fun getTabTitle(): String = ""
    /** The page name that page tracking reports while the tab is shown. */
    open fun pageName(): String = javaClass.simpleName
}
