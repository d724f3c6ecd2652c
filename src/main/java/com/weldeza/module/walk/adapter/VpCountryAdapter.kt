/*
 * Supplies a ViewPager with a fixed list of fragments and a tab title per position; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
 */
package com.weldeza.module.walk.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.base.common.BaseFragment

class VpCountryAdapter(
    fm: FragmentManager,
    private val fragList: List<BaseFragment>,
    private val tabs: Array<String>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int {
        return fragList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragList[position]
    }

    /**
     * tabs needs at least as many entries as fragList, since titles are looked up by the same
     * position.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return tabs[position]
    }
}
