/*
 * Displays a chart screen shell. A spacer view is sized to the device status bar height so the top
 * bar below it is not drawn under the status bar, and the top bar gets its title; no clicks are
 * handled.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.widget.LinearLayout
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.base.IPresenter
import kotlinx.android.synthetic.main.fragment_chart.*

class ChartFragment : BaseFragment<IPresenter?>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_chart
    }

    override fun createPresenter(): IPresenter? {
        return null
    }

    override fun initViewAndData() {
        fl_status_bar.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(activity))
        top_bar.setTitle("图表")
    }

    override fun initClick() {

    }
}
