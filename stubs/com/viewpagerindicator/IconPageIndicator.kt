// Stand-in for the ViewPagerIndicator library (JakeWharton): a row of icons, the current page's one selected.
package com.viewpagerindicator

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

class IconPageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private var pager: ViewPager? = null
    private val listener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = select(position)
    }

    init {
        gravity = Gravity.CENTER
    }

    fun setViewPager(view: ViewPager) {
        pager?.removeOnPageChangeListener(listener)
        pager = view
        view.addOnPageChangeListener(listener)
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        removeAllViews()
        // A pager without an IconPagerAdapter just leaves the row empty here, while the library's
        // setViewPager throws when the pager has no adapter.
        val adapter = pager?.adapter as? IconPagerAdapter ?: return
        for (i in 0 until adapter.getIconCount()) {
            addView(ImageView(context).apply { setImageResource(adapter.getIconResId(i)); setPadding(4, 0, 4, 0) })
        }
        select(pager?.currentItem ?: 0)
    }

    private fun select(position: Int) {
        if (childCount == 0) return
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position % childCount
    }
}
