// Stand-in for the ViewPagerIndicator library (JakeWharton): the adapter side of an icon indicator.
package com.viewpagerindicator

interface IconPagerAdapter {
    /** The indicator icon (a state list: selected or not) of a page. */
    fun getIconResId(index: Int): Int

    /** The number of real pages (the pager may repeat them). */
    fun getIconCount(): Int
}
