/*
 * Wraps a subclass's content view inside a BaseStateView and switches what it shows by integer
 * codes posted to stateLiveData. The state view is built and observed in onCreate. onCreateView
 * swaps in a fresh content view from createContentView and returns the state view as the
 * fragment's root. onViewCreated then takes over BaseFragment's first-load handling with that
 * root. The companion supplies the code values.
 */
package com.base.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

abstract class BaseStateFragment : BaseFragment() {
    private var contentView: View? = null
    private var viewCache2: HashMap<Int, View?>? = null
    /**
     * postValue lets postState run on any thread, with delivery on the main thread. Several posts
     * made before delivery collapse into the last one.
     */
    var stateLiveData = MutableLiveData<Int>()
    fun postState(state: Int) {
        stateLiveData.postValue(state)
    }

    private lateinit var stateView: BaseStateView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Built once per fragment instance, not once per view, so it outlives onDestroyView and
        // every onCreateView returns it again. context!! requires the fragment to be attached,
        // which it is during onCreate.
        stateView = BaseStateView(context!!)
        stateView.layoutParams = layoutParams
        stateView.layoutParams = layoutParams
        // Observed with the fragment as owner, so updates arrive only while the fragment is
        // started and stop when it is destroyed. A posted null throws at t!!.
        stateLiveData.observe(this, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                stateView.currentState = t!!
                stateView.updateVisibility()
            }
        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (contentView?.parent as? ViewGroup)?.removeView(contentView)
        // The previous content view is removed first. The long-lived stateView would otherwise
        // keep every old content view as a child. The new one is added hidden and becomes visible
        // only if the current state is content (4).
        contentView = createContentView(inflater, container)
        stateView.setSuccessView(contentView)
        stateView.updateVisibility()
        return stateView

    }

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?): View

    /**
     * Setting rootView before super.onViewCreated makes BaseFragment's first-load block see a
     * non-null root and skip it. This method therefore runs onFirstLoad once, guarded by
     * pendingFirstLoad, while super still installs the click-consuming listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView = stateView
        if (userVisibleHint) {
            // 执行执行首次加载数据
            if (pendingFirstLoad) {
                onFirstLoad()
                pendingFirstLoad = false
            }
            onVisibleChanged(true)
            visibleLoaded = true
        }
        val targetView = if (reuseView) rootView else view
        super.onViewCreated(targetView ?: view, savedInstanceState)
    }

    /**
     * Uses its own map, viewCache2. BaseFragment.onDestroyView reaches this override through
     * virtual dispatch.
     */
    override fun clearViewCache() {
        viewCache2?.clear()
    }

    override fun getCachedView(id: Int): View? {
        if (viewCache2 == null) viewCache2 = hashMapOf()
        var view = viewCache2?.get(id)
        if (view == null) {
            view = this.view?.findViewById(id)
            viewCache2?.put(id, view)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()

    }

    companion object {
        /**
         * These codes match BaseStateView's: content is 4 (success there) and network is 5
         * (network error there). postState passes the value straight into
         * BaseStateView.currentState.
         */
        private var stateLoading = 1
        private var stateEmpty = 2
        private var stateError = 3
        private var stateNetwork = 5
        private var stateContent = 4

        /**
         * 默认页面
         */
        fun getStateLoading(): Int {
            // Traced through BaseStateView.updateVisibility: loading (1) shows the loading layout
            // and content (4) shows the content view. Empty, error and network codes hide both.
            return stateLoading
        }

        /**
         * 空页面
         */
        fun getStateEmpty(): Int {
            return stateEmpty
        }

        /**
         * 错误页面
         */
        fun getStateError(): Int {
            return stateError
        }

        /**
         * 网络错误页面
         */
        fun getStateNetwork(): Int {
            return stateNetwork
        }

        /**
         * 展示数据页面
         */
        fun getStateContent(): Int {
            return stateContent
        }
    }
}
