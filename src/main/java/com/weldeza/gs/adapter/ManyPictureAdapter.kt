/*
 * Gives a ViewPager one page per string in list, each page a plain TextView showing that string.
 */
package com.weldeza.gs.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

class ManyPictureAdapter (
    private val context: Context,
    private val list: List<String>
): PagerAdapter() {

    /**
     * The object is the TextView that instantiateItem returned, so the cast always succeeds for
     * pages this adapter created.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return list.size
    }

    /**
     * The page view itself serves as the page key. isViewFromObject compares against it, and
     * destroyItem removes it.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = TextView(context)
        view.text = list[position]
        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
}
