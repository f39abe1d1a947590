/*
 * Shows one queue's entries split across three tabs, each backed by its own fragment in a pager.
 * The queue record arrives through the bundle extras and its name titles the top bar. The search
 * box sends its text to whichever tab's fragment is selected. getBundleExtras must fill queueInfo
 * before initViewAndData reads it, and initMagicIndicator must create the fragments before any
 * search, because all of these are lateinit fields.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayoutMediator
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity1
import com.ixterel.enterprises.common.util.SoftKeyboardUtil
import com.ixterel.enterprises.mvp.model.entity.QueueInfo
import com.ixterel.enterprises.mvp.ui.adapter.FragmentVPAdapter
import com.ixterel.enterprises.mvp.ui.fragment.InCallFragment
import com.ixterel.enterprises.mvp.ui.fragment.InFactoryFragment
import com.ixterel.enterprises.mvp.ui.fragment.InQueueFragment
import kotlinx.android.synthetic.main.activity_queue_detail.*

class QueueDetailActivity : BaseActivity1() {

    // Titles and fragments are filled in the same order, so index n of each list belongs to tab n.
    private val titles = mutableListOf<String>()
    private val fragments = mutableListOf<Fragment>()

    private lateinit var queueInfo: QueueInfo
    private lateinit var inQueueFragment: InQueueFragment
    private lateinit var inCallFragment: InCallFragment
    private lateinit var inFactoryFragment: InFactoryFragment

    override fun getLayoutId(): Int {
        return R.layout.activity_queue_detail
    }

    override fun initClick() {
        // Returning false leaves the action to the default IME handling: after the search, and for
        // every other action (done, next, enter).
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SoftKeyboardUtil.hideSoftInput(mActivity)
                search()
                return@setOnEditorActionListener false
            }
            return@setOnEditorActionListener false
        }
        // The search button does the same as the keyboard search action: it hides the keyboard,
        // then searches.
        tv_search.setOnClickListener {
            SoftKeyboardUtil.hideSoftInput(mActivity)
            search()
        }
    }

    // The whole box text, possibly empty, goes to the fragment matching the selected tab index 0,
    // 1 or 2; at any other position, such as -1 with no tab selected, nothing runs.
    private fun search() {
        val queryString = et_search.text.toString()
        when(tabLayout.selectedTabPosition) {
            0 -> inQueueFragment.search(queryString)
            1 -> inCallFragment.search(queryString)
            2 -> inFactoryFragment.search(queryString)
        }
    }

    override fun getBundleExtras(extras: Bundle?) {
        // Throws if extras are null or hold no "queueInfo" parcelable, since the non-null
        // assertion rejects null.
        queueInfo = extras?.getParcelable<QueueInfo>("queueInfo")!!
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        top_bar.setTitle(queueInfo.name)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }

        initMagicIndicator()
    }

    private fun initMagicIndicator() {
        titles.add("排队中")
        titles.add("叫号中")
        titles.add("已入厂")

        inQueueFragment = InQueueFragment()
        inCallFragment = InCallFragment()
        inFactoryFragment = InFactoryFragment()

        fragments.add(inQueueFragment)
        fragments.add(inCallFragment)
        fragments.add(inFactoryFragment)

        // Pager positions follow the fragments list order, which search() relies on when it maps a
        // tab index to a fragment.
        viewPager.adapter = FragmentVPAdapter(mActivity, fragments)
        // 禁止页面滑动的右滑动效果
        viewPager.getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
        // Each tab takes its label from titles at the same position as its page.
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = titles[position] }.attach()
    }
}
