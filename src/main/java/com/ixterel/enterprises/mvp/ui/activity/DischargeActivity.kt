/*
 * Shows two fragment pages, the unloading vehicles and the supplement vehicles, as tabs over a
 * ViewPager, with "卸货补量" as the title and no presenter. initViewAndData sets the status bar and
 * title and then calls initFragment. initFragment fills the title list through addtitle and hands
 * the titles and fragments to TabLayoutAdapter before linking the TabLayout to the pager.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.IPresenter
import com.ixterel.enterprises.mvp.ui.adapter.TabLayoutAdapter
import com.ixterel.enterprises.mvp.ui.fragment.DisCarFragment
import com.ixterel.enterprises.mvp.ui.fragment.SupplementCarFragment
import kotlinx.android.synthetic.main.activity_discharge.*

class DischargeActivity : BaseActivity<IPresenter>() {
    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_discharge
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle("卸货补量")
        initFragment()
    }

    override fun initClick() {

    }

    private lateinit var adapter: TabLayoutAdapter
    private var mTitles: ArrayList<String> = ArrayList()
    private var fragments: ArrayList<Fragment> = ArrayList()

    // Returning null means this screen has no presenter, so nothing here may rely on one.
    override fun createPresenter(): IPresenter? {
        return null
    }


    // The titles have to be filled before the adapter is built because the adapter receives
    // mTitles. Titles and fragments are matched by index: 0 is unloading and 1 is supplement.
    private fun initFragment() {
        addtitle()
        fragments = ArrayList()
        fragments.add(DisCarFragment())
        fragments.add(SupplementCarFragment())
        adapter = TabLayoutAdapter(supportFragmentManager, mTitles, fragments)
        viewPager.adapter = adapter
        // setupWithViewPager removes the existing tabs and creates one tab for each adapter page,
        // so the tabs added in addtitle do not stay as separate entries.
        tabLayout.setupWithViewPager(viewPager)

    }

    private fun addtitle() {
        // Clearing first keeps the list at exactly two titles if this runs more than once.
        mTitles.clear()
        tabLayout.addTab(tabLayout.newTab().setText("卸货车辆"))
        tabLayout.addTab(tabLayout.newTab().setText("补量车辆"))
        mTitles.add("卸货车辆")
        mTitles.add("补量车辆")

    }
}
