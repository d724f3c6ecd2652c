// Stand-in for SmartRefreshLayout (io.github.scwang90:refresh-layout-kernel 2.0.6/2.1.0 are served, but built against the old support library, which only Gradle's jetifier maps): a frame around one scrolling view that asks for the next page once that view is scrolled to its end, and refreshes when told to.
package com.scwang.smart.refresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), RefreshLayout {
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableLoadMore = false
    private var refreshing = false
    private var loading = false

    fun setEnableLoadMore(enabled: Boolean) {
        enableLoadMore = enabled
    }

    fun setOnRefreshListener(listener: OnRefreshListener) {
        refreshListener = listener
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener) {
        loadMoreListener = listener
        enableLoadMore = true
    }

    /** Refreshes as a pull from the top does. */
    fun autoRefresh(): Boolean {
        // No header is drawn and a pull down never refreshes here; only this call starts a
        // refresh.
        if (refreshing || loading) return false
        refreshing = true
        refreshListener?.onRefresh(this)
        return true
    }

    fun finishRefresh(delayed: Int) {
        postDelayed({ refreshing = false }, delayed.toLong())
    }

    fun finishLoadMore(delayed: Int) {
        postDelayed({ loading = false }, delayed.toLong())
    }

    private fun loadMore() {
        if (!enableLoadMore || refreshing || loading) return
        loading = true
        loadMoreListener?.onLoadMore(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the first child is watched, through its scroll-change listener, which replaces any
        // listener already set on that child; the library tracks drags itself instead.
        getChildAt(0)?.setOnScrollChangeListener { content, _, _, _, _ -> if (!content.canScrollVertically(1)) loadMore() }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int) = axes and View.SCROLL_AXIS_VERTICAL != 0

    /** A drag past the end of the content, which the content could not take, asks for the next page. */
    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        if (dyUnconsumed > 0) loadMore()
    }
}
