/*
 * Backs a ViewPager2 with the caller's fixed list of fragments.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * ViewPager2的Fragment适配器：page i is fragments[i].
 */
class FragmentVPAdapter(activity: FragmentActivity, private val fragments: List<Fragment>) :
    FragmentStateAdapter(activity) {

    override fun getItemCount(): Int {
        return fragments.size
    }

    override fun createFragment(position: Int): Fragment {
        // Returns the caller's existing instance rather than a new one; ViewPager2 asks only for
        // positions below getItemCount.
        return fragments[position]
    }
}
