/*
 * FrameLayout that stacks a loading layout and an optional success view at full size, and shows at
 * most one of them according to currentState. Every constructor runs initLayout, which adds the
 * loading layout and applies the initial loading state. setSuccessView adds content hidden.
 * Callers set currentState and then call updateVisibility, because the field alone changes nothing
 * on screen. findCachedView remembers child lookups until clearViewCache.
 */
package com.base.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class BaseStateView : FrameLayout {
    /**
     * Starts at loading, so a new view shows the loading layout.
     */
    var currentState = STATE_LOADING
    private lateinit var params: FrameLayout.LayoutParams
    private var successView: View? = null
    private var emptyView: View? = null
    private lateinit var mlinearLayoutLoading: ViewGroup
    private var networkErrorView: View? = null
    private var errorView: View? = null
    private var viewCache: HashMap<Int, View?>? = null
    private fun initLoadingView() {
        // With a null root, attachToRoot has no effect and inflate returns the layout's own root.
        // That root must be a ViewGroup for the cast to succeed.
        mlinearLayoutLoading =
            LayoutInflater.from(context)
                .inflate(R.layout.include_loading, null, true) as ViewGroup
    }

    private fun showSuccessView() {
        if (getStatusCode() != 200) return
        currentState = STATE_SUCCESS
        successView?.let {
            addView(it, params)
        }

    }

    private fun initLayout() {
        params = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        initLoadingView()
        addView(mlinearLayoutLoading, params)
        updateVisibility()
    }

    fun getSuccessView(): View? {
        return successView
    }

    fun setSuccessView(successView: View?) {
        if (successView != null) {
            successView.visibility = GONE
            // Added as GONE, so it appears only once updateVisibility sees STATE_SUCCESS. A null
            // argument clears the reference but leaves any earlier success view in the layout.
            addView(successView, params)
        }
        this.successView = successView
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * The one- and two-argument constructors chain here, so initLayout runs for every construction
     * path. Property initializers such as currentState run before this body.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initLayout()
    }

    fun updateVisibility() {
        mlinearLayoutLoading.visibility = if (currentState ==
            STATE_LOADING) VISIBLE else GONE
        // Example: state 4 shows only the success view, 1 shows only the loading layout, and 2, 3
        // or 5 hide both.
        successView?.visibility = if (currentState != STATE_SUCCESS) GONE else VISIBLE
    }

    fun getStatusCode(): Int {
        return 0
    }

    companion object {
        private var STATE_EMPTY = 2
        private var STATE_ERROR = 3
        private var STATE_SUCCESS = 4
        const val STATE_LOADING = 1
        private var STATE_NETWORK_ERROR = 5
        /**
         * 成功状态
         */
        fun getStateSuccess(): Int {
            return STATE_SUCCESS
        }

        /**
         * 空状态
         */
        fun getStateEmpty(): Int {
            return STATE_EMPTY
        }

        /**
         * 错误页面
         */
        fun getStateError(): Int {
            return STATE_ERROR
        }

        /**
         * 网络页面
         */
        fun getStateNetworkError(): Int {
            return STATE_NETWORK_ERROR
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * findViewById searches this layout and its children. Found views are reused, and ids that are
     * not found are searched again on each call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = hashMapOf()
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }
}
