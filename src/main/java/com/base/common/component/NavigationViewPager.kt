/*
 * ViewPager in which the one-argument setCurrentItem jumps to a page without animation and swiping
 * can be switched off. It also caches findViewById results by id until clearCache is called.
 */
package com.base.common.component

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class NavigationViewPager : ViewPager {
    private var viewCache : HashMap<Int, View?>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var slidingEnable = true
    override fun setCurrentItem(item: Int) {
        // Forwards with smoothScroll false, so page changes are immediate.
        super.setCurrentItem(item,false)
    }
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // When sliding is disabled, false is returned without calling super, so the pager neither
        // intercepts nor handles drags.
        return slidingEnable && super.onInterceptTouchEvent(ev)
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return slidingEnable && super.onTouchEvent(ev)
    }

    var isSlidingEnable: Boolean
        get() = slidingEnable
        set(value) {
            this.slidingEnable = value
        }

    fun getCachedView(i: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        val map = viewCache!!
        var view = map[i]
        // A null lookup is stored, but the null check causes the search to run again on the next
        // call.
        if (view == null) {
            view = findViewById(i)
            map[i] = view
        }
        return view
    }

    fun clearCache() {
        // Nothing in this class calls this, so cached views stay until the owner clears them.
        viewCache?.clear()
    }

}
