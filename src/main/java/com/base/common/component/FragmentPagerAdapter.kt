/*
 * Pager adapter that serves fragments from a fixed list by position and reports the list size as
 * the page count.
 */
package com.base.common.component

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

@Suppress("unused")
class FragmentPagerAdapter(fm: FragmentManager, fragList: List<Fragment>) : androidx.fragment.app.FragmentPagerAdapter(fm){
    private val fragments :List<Fragment> = fragList
    override fun getItem(position: Int): Fragment {
        // A position outside 0 until size throws IndexOutOfBoundsException.
        return fragments[position]
    }
    override fun getCount(): Int {
        return fragments.size
    }
}
