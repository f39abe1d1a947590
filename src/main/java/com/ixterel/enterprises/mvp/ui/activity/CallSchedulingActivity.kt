/*
 * Shows a call-scheduling screen with three swipeable tabs for the outside-plant, in-plant and
 * warehouse queues, each backed by its own fragment. initViewAndData sets up the status bar and
 * back button, then builds the pages and ties the tab strip to the pager.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayoutMediator
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity1
import com.ixterel.enterprises.mvp.ui.adapter.FragmentVPAdapter
import com.ixterel.enterprises.mvp.ui.fragment.ExternalQueueFragment
import com.ixterel.enterprises.mvp.ui.fragment.InternalQueueFragment
import com.ixterel.enterprises.mvp.ui.fragment.StorehouseQueueFragment

import kotlinx.android.synthetic.main.activity_call_scheduling.*

class CallSchedulingActivity : BaseActivity1() {

    // titles and fragments are matched by index, so tab i is labelled titles[i] and shows
    // fragments[i].
    private var titles = mutableListOf<String>()
    private var fragments = mutableListOf<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_call_scheduling
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        top_bar.setTitle("叫号调度")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black,0).setOnClickListener {
            finish()
        }
        initMagicIndicator()
    }

    override fun getBundleExtras(extras: Bundle?) {
    }

    override fun initClick() {
    }

    private fun initMagicIndicator() {
        titles.add("厂外排队")
        titles.add("厂内排队")
        titles.add("仓库排队")
        fragments.add(ExternalQueueFragment())
        fragments.add(InternalQueueFragment())
        fragments.add(StorehouseQueueFragment())
        viewPager.adapter = FragmentVPAdapter(mActivity, fragments)
        // The pager's first child is its internal scrolling list; turning off its overscroll
        // removes the edge glow when swiping past the first or last tab.
        viewPager.getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER

        // The mediator creates one tab per adapter page and labels it from titles by position;
        // attach needs the adapter set above first.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

}
