/*
 * Builds the workbench's tabbed pager from an authority menu tree returned by the presenter. The
 * menu is requested on start, on retry and whenever the EventBus delivers the refresh event code.
 * showAuthorityMenuSuccess turns each top-level entry into an AuthorityMenuFragment, flattens that
 * entry's children into the shared dataList buffer and hands the result to it, then binds the
 * tabs. titles and fragments are parallel lists indexed by tab position. The EventBus registration
 * made in initViewAndData is undone in onDestroyView.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.mvp.contract.WorkbenchContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.presenter.WorkbenchPresenter
import com.ixterel.enterprises.mvp.ui.adapter.FragmentVPAdapter
import kotlinx.android.synthetic.main.fragment_workbench.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkbenchFragment : BaseFragment<WorkbenchPresenter>(),
    WorkbenchContract.IWorkbenchView, StatusAction {

    /**
     * titles[i] is the tab label for fragments[i], and both grow together in
     * showAuthorityMenuSuccess.
     */
    private var titles: MutableList<String> = mutableListOf()
    private var fragments: MutableList<Fragment> = mutableListOf()
    /**
     * A scratch buffer that is filled and then emptied for each top-level menu entry.
     */
    private var dataList: MutableList<AuthorityMenu> = mutableListOf()
    /**
     * Holds the first pool passed to setRecyclerviewPool, because later pools are ignored.
     */
    private var recyclerViewPool: RecyclerView.RecycledViewPool? = null
    /**
     * Exposed through getAddList and getRemoveList, and nothing in this class changes either list
     * itself.
     */
    private val addIdsList: MutableList<String> = mutableListOf()
    private val removeIdsList: MutableList<String> = mutableListOf()

    override fun getLayoutId(): Int = R.layout.fragment_workbench

    override fun getStatusLayout(): BaseStatusLayout = statusLayout

    override fun initViewAndData() {
        // Sizes the spacer view to the status bar's height so the top bar sits below it.
        fl_status_bar.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(activity))
        top_bar.setTitle("工作台")
        // Registration is paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this)
        showLoading()
        mPresenter?.getAuthorityMenu()
    }

    override fun initClick() {

    }

    private fun initMagicIndicator() {
        viewPager.adapter = FragmentVPAdapter(requireActivity(), fragments)
        // A ViewPager2's first child is its inner RecyclerView, and this turns off that view's
        // overscroll glow.
        viewPager.getChildAt(0).overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        // titles must already be filled when this is attached, because each tab reads its label by
        // position.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = titles[position]
        }.attach()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: EventBean<Any>) {
        // Other event codes are ignored. The lists are cleared so that the reload builds fresh
        // tabs instead of adding to the old ones.
        if (data.code == "event_refresh_workbench") {
            titles.clear()
            fragments.clear()
            dataList.clear()
            showLoading()
            mPresenter?.getAuthorityMenu()
        }
    }

    override fun createPresenter(): WorkbenchPresenter = WorkbenchPresenter()

    override fun showUpdate() {

    }

    override fun showAuthorityMenuSuccess(list: List<AuthorityMenu>) {
        // An empty menu shows the empty state and builds no tabs.
        if (list.isEmpty()) {
            showEmpty(R.string.loading_no_data)
            return
        }
        for (item in list.indices) {
            val fragment = AuthorityMenuFragment()
            fragments.add(fragment)
            // A null title or children list throws here, because of the non-null assertions.
            titles.add(list[item].title!!)
            // Entries with a url are kept ahead of the grouped title entries
            var position = 0
            for (element in list[item].children!!.indices) {
                // A child without a urlPath is a section header. It is marked iTitle and added,
                // then followed by its children, and any child that has children of its own is
                // replaced by those children. For example, header H with children A and B[b1, b2]
                // yields H, A, b1, b2.
                if (list[item].children!![element].urlPath.isNullOrEmpty()) {
                    list[item].children!![element].iTitle = true
                    dataList.add(list[item].children!![element])
                    val index: Int = dataList.size - 1
                    for (temp in list[item].children!![element].children!!.indices) {
                        if (list[item].children!![element].children!![temp].children.isNullOrEmpty()) {
                            dataList.add(list[item].children!![element].children!![temp])
                        } else {
                            dataList.addAll(list[item].children!![element].children!![temp].children!!)
                        }
                    }
                    // Once its rows have been copied out, the header drops its nested children so
                    // that each row appears once. This also changes the menu object that was
                    // passed in.
                    dataList[index].children = null
                } else {
                    // position counts the url entries placed so far. For children [H1, U1, U2],
                    // where H1 brings row r1, the buffer grows from [H1, r1] to [U1, H1, r1] and
                    // then [U1, U2, H1, r1].
                    if (position == dataList.size) {
                        dataList.add(list[item].children!![element])
                    } else {
                        dataList.add(position, list[item].children!![element])
                    }
                    position++
                }
            }
            if (list[item].buttonUrls.isNullOrEmpty()) {
                fragment.setDataList(null, dataList)
            } else {
                // buttonUrls is parsed as a JSON object of strings, and only its "type" value is
                // passed on; that value is null if the key is absent.
                val map = Gson().fromJson<HashMap<String, String>>(list[item].buttonUrls, object : TypeToken<HashMap<String, String>>() {}.type)
                fragment.setDataList(map["type"], dataList)
            }
            // Emptied so that the next top-level entry starts from an empty buffer.
            dataList.clear()
        }
        showComplete()
        // The pager is bound only after every tab's fragment and title exist.
        initMagicIndicator()
    }

    fun setRecyclerviewPool(recyclerViewPool: RecyclerView.RecycledViewPool) {
        // The first pool wins, so every caller gets the same pool back from getRecyclerviewPool.
        if (this.recyclerViewPool == null) {
            this.recyclerViewPool = recyclerViewPool
        }
    }

    fun getRecyclerviewPool(): RecyclerView.RecycledViewPool? = recyclerViewPool

    override fun showAuthorityMenuFail() {
        // The retry shows loading again and re-requests the menu, which ends in
        // showAuthorityMenuSuccess or showAuthorityMenuFail.
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getAuthorityMenu()
        }
    }

    override fun getAddList(): MutableList<String> = addIdsList

    override fun getRemoveList(): MutableList<String> = removeIdsList

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
