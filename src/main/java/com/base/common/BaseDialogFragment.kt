/*
 * Base for dialog fragments that applies a theme, inflates a subclass layout and hands the
 * inflated view to initView. onCreate calls setStyle with style 0 and getThemeStyle() so the theme
 * is in place before the dialog is built. onCreateView inflates getLayoutId(), and onViewCreated
 * passes the result to initView. Each lifecycle step logs the concrete class name under one shared
 * tag. show retries with a state-loss commit when the normal show is refused, and getCachedView
 * remembers lookups until onDestroyView clears them.
 */
package com.base.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import lib.base.common.log.Logger

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Theme resource read once in onCreate; override it to give a subclass dialog its own style.
     */
    open fun getThemeStyle() = R.style.DialogCommon

    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // set fragment style
        setStyle(0, getThemeStyle())
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName} onCreate")
    }

    override fun onStart() {
        super.onStart()
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName} onStart")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName} onCreateView")
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName} onViewCreated")
        initView(view)
    }

    override fun onResume() {
        super.onResume()
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName} onResume")
    }

    override fun onPause() {
        super.onPause()
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName} onPause")
    }

    override fun onStop() {
        super.onStop()
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName} onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName} onDestroyView")
        clearViewCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.tag("ActivityLifecycleCall").d("${javaClass.simpleName} onDestroy")
    }

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            // state already saved: add without the state check
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A found view is stored and returned on later calls without searching. An id that
     * findViewById cannot find is stored as null, and get cannot tell that apart from absent, so
     * that id is searched again on every call. Returns null while the fragment has no view.
     */
    open fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        var view = viewCache?.get(id)
        if (view == null) {
            view = this.view?.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }
}
