/*
 * Feeds a classic ViewPager the caller's fragments and the tab titles at matching indexes.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * ViewPager的Fragment适配器，配合TabLayout.setupWithViewPager使用：tab i shows titles[i] and
 * page i is fragments[i].
 */
class TabLayoutAdapter(
    fm: FragmentManager,
    private val titles: List<String>,
    private val fragments: List<Fragment>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int {
        // The page count comes from fragments alone.
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // A titles list shorter than fragments throws IndexOutOfBoundsException for the later
        // pages.
        return titles[position]
    }
}
