/*
 * Shows a four-column grid of AuthorityMenu entries and opens a screen chosen from the tapped
 * entry. A host fills it through setDataList, which stores a type string and appends the entries.
 * initViewAndData then hands that list to the adapter, so setDataList needs to run before the
 * views are built. The same dataList backs the adapter, the span lookup and the click handler, and
 * all three index it by adapter position. Entries flagged iTitle act as headers: they fill a whole
 * row and ignore taps.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Intent
import androidx.recyclerview.widget.GridLayoutManager
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.base.IPresenter
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.ui.activity.CallSchedulingActivity
import com.ixterel.enterprises.mvp.ui.activity.Mtr700Activity
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity
import com.ixterel.enterprises.mvp.ui.activity.ReportFormActivity
import com.ixterel.enterprises.mvp.ui.activity.SalesContractActivity
import com.ixterel.enterprises.mvp.ui.adapter.AuthorityMenuAdapter
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import kotlinx.android.synthetic.main.fragment_authority_menu.*

class AuthorityMenuFragment : BaseFragment<IPresenter?>() {

    private val dataList: MutableList<AuthorityMenu> = mutableListOf()

    private lateinit var adapter: AuthorityMenuAdapter

    private var type: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_authority_menu
    }

    override fun createPresenter(): IPresenter? {
        return null
    }

    override fun initViewAndData() {
        adapter = AuthorityMenuAdapter()
        recyclerview.adapter = adapter

        val gridViewManager = GridLayoutManager(activity, 4)
        // Title rows take the full width of the grid
        gridViewManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Positions map straight into dataList, so it must line up with the adapter's
                // items. With a title followed by five entries, the title fills row one, four
                // entries fill row two and the fifth starts row three.
                return if (dataList[position].iTitle) 4 else 1
            }
        }

        recyclerview.layoutManager = gridViewManager

        adapter.addData(dataList)
    }

    override fun initClick() {
        adapter.setOnItemClickListener { _, _, i ->
            val authorityMenu = dataList[i]
            if (authorityMenu.iTitle) {
                return@setOnItemClickListener
            }

            // This is parsed before the branches but only consulted when type is not reportForm,
            // because the fragment-wide type takes precedence over each entry's own button type.
            val btnInfo = MenuHelper.getBtnInfo(authorityMenu.buttonUrls)

            if (type == "reportForm") {
                val intent = Intent(requireActivity(), ReportFormActivity::class.java)
                intent.putExtra("data", dataList[i])
                startActivity(intent)
                return@setOnItemClickListener
            } else if (btnInfo.type == "callScheduling") {
                startActivity(Intent(requireActivity(), CallSchedulingActivity::class.java))
                return@setOnItemClickListener
            } else if (btnInfo.type == "mtr700") {
                startActivity(Intent(requireActivity(), Mtr700Activity::class.java))
                return@setOnItemClickListener
            } else if (btnInfo.type == "salesContract") {
                val intent = Intent(requireActivity(), SalesContractActivity::class.java)
                intent.putExtra("data", dataList[i])
                startActivity(intent)
                return@setOnItemClickListener
            } else {
                // Any button type not matched above falls through to the query list, which
                // receives the tapped entry and a code extra.
                val intent = Intent(requireActivity(), QueryListActivity::class.java)
                intent.putExtra("data", dataList[i])
                intent.putExtra("code", "")
                startActivity(intent)
            }
        }
    }

    // This appends rather than replaces, so a second call keeps the earlier entries as well.
    fun setDataList(type: String?, dataList: List<AuthorityMenu>) {
        this.type = type
        this.dataList.addAll(dataList)
    }
}
