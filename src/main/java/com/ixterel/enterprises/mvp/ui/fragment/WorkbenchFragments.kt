/*
 * Shows the user's permitted menus as groups in a RecyclerView and lets them pick which child
 * menus belong to a common-use set. The presenter loads the menus, and showAuthorityMenuSuccess
 * flattens and filters them before giving them to DragAdapter. Depending on position, it then
 * scrolls to one group or opens the menu a message points at. Tapping tv_amenu enters edit mode:
 * getData marks items against the server's common list, and each tap is queued in addIdsList or
 * removeIdsList. Save, cancel or hiding the fragment then leads to the presenter's BatchUpdate,
 * and showUpdate clears the queues and reloads. The EventBus subscription lasts from
 * initViewAndData to onDestroyView.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.LinearLayout

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.WorkbenchContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.presenter.WorkbenchPresenter
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity
import com.ixterel.enterprises.mvp.ui.adapter.DragAdapter
import com.ixterel.enterprises.mvp.ui.adapter.DragchildAdapter

import java.util.SortedSet

import kotlinx.android.synthetic.main.fragment_workbenchs.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

import rxhttp.async
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * position picks what happens after a load: 1 scrolls to the audit group, and 2 opens the child
 * whose menuCode equals hashMap["msgContent"], passing hashMap["extras"] as text.
 */
class WorkbenchFragments(private var position: Int, private var hashMap: HashMap<String, Any>) : BaseFragment<WorkbenchPresenter>(), WorkbenchContract.IWorkbenchView,StatusAction {
    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }
    /**
     * Holds the filtered groups handed to the adapter, cleared and refilled on every load.
     */
    private var dataList: MutableList<AuthorityMenu> = ArrayList()
    private lateinit var adapter: DragAdapter
    /**
     * Holds the user's current common menus, matched to workbench children by title in getData.
     */
    private var commonlyList: List<AuthorityMenu>? = ArrayList()
    /**
     * Holds pending edits as id strings. Each toggle removes the id from the other list first, so
     * an id sits in at most one of the two lists.
     */
    private val addIdsList: MutableList<String> = ArrayList()
    private val removeIdsList: MutableList<String> = ArrayList()

    override fun getLayoutId(): Int { return R.layout.fragment_workbenchs }

    override fun initViewAndData() {
        // Sizes the spacer to the real status bar height so content starts below it.
        fl_status_bar.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            QMUIStatusBarHelper.getStatusbarHeight(activity)
        )
        getAuthorityMenu()
        recyclerview.layoutManager = LinearLayoutManager(context)
        adapter = DragAdapter()
        recyclerview.adapter = adapter
        // Paired with the unregister in onDestroyView, so events reach only a fragment that has a
        // view.
        EventBus.getDefault().register(this)
    }

    /**
     * Runs on the main thread. Any other event code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: EventBean<Any>) {
        // After a company switch the menu of the new company is loaded.
        if (data.code == "event_refresh_workbench") getAuthorityMenu()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
    private fun getAuthorityMenu() { mPresenter?.getAuthorityMenu() }
    /**
     * Runs in rxLifeScope so the work is tied to the fragment's lifecycle. It awaits the common
     * list, then for every child flips isAddVisibility and sets isAdd false where a common menu
     * has the same title. On failure only a toast with the error message is shown, and no item
     * changes.
     */
    private fun getData() {
        rxLifeScope.launch(
            onError = {
                ToastUtil.showShort(it.getMsg())
            },
            block = {
                commonlyList = getCommonly(this).await()
                for (authorityMenu in adapter.data) {
                    // Groups with null children are skipped.
                    for (child in authorityMenu.children ?: continue){
                        // This toggles rather than sets. Because notifys forces it false when edit
                        // mode ends, each new entry into edit mode turns it true.
                        child.isAddVisibility = !child.isAddVisibility
                        for (commonly in commonlyList!!) {
                            if (child.title.equals(commonly.title)) {
                                child.isAdd = false
                            }
                        }
                    }
                }
              adapter.notifyDataSetChanged()
            }
        )
    }
    /**
     * Leaves edit mode by swapping the bars back and hiding every child's add control.
     */
    private fun notifys() {
        rl_work.visibility = View.VISIBLE
        rl_top_bar.visibility = View.INVISIBLE
        for (authorityMenu in adapter.data) {
            for (child in authorityMenu.children ?: continue){
                child.isAddVisibility = false
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun initClick() {
        // Pending ids are cleared before the fetch, so a new edit session starts empty.
        tv_amenu.setOnClickListener {
            rl_work.visibility = View.INVISIBLE
            rl_top_bar.visibility = View.VISIBLE
            addIdsList.clear()
            removeIdsList.clear()
            getData()
        }
        tv_cancel.setOnClickListener {
            // With no pending ids it exits at once. Otherwise the dialog offers only a save
            // action, with no discard.
            if (addIdsList.isEmpty() && removeIdsList.isEmpty()){
                notifys()
            }else{
                QMUIDialog.MessageDialogBuilder(requireActivity())
                    .setTitle("提示")
                    .setMessage("编辑的内容还未保存，请先保存！")
                    .addAction(0,"保存",0){dialog,_ ->
                        dialog.dismiss()
                        batchUpdate()
                    }
                    .create(R.style.QMUI_Dialog).show()
            }
        }
        bt_save.setOnClickListener {
            if (addIdsList.isEmpty() && removeIdsList.isEmpty()){
                notifys()
            }else{
                batchUpdate()
            }
        }
        adapter.setItemClick(object :DragAdapter.OnParentClick{
            override fun childViewClick(childData: AuthorityMenu, type: String) {}
            override fun itemIsAdd(parentPosition: Int,
                                   childPosition: Int,
                                   dragChildAdapter: DragchildAdapter,
                                   childData: AuthorityMenu) {
                // isAdd true means the item is not yet common. Example: tapping id 17 queues "17"
                // in addIdsList and sets isAdd false; tapping again moves "17" into removeIdsList.
                if (childData.isAdd) {
                    removeIdsList.removeAll { it == childData.id.toString() }
                    addIdsList.add(childData.id.toString())
                    childData.isAdd = !childData.isAdd
                }else{
                    addIdsList.removeAll { it == childData.id.toString() }
                    removeIdsList.add(childData.id.toString())
                    childData.isAdd = !childData.isAdd
                }
                adapter.notifyDataSetChanged()
            }
        })
    }

    private fun batchUpdate() { mPresenter?.BatchUpdate() }

    override fun createPresenter(): WorkbenchPresenter { return WorkbenchPresenter() }

    /**
     * An empty list shows the empty view and skips all the steps below.
     */
    override fun showAuthorityMenuSuccess(list: List<AuthorityMenu>) {
            if ( list.isEmpty()) {showEmpty(R.string.loading_no_data) }
            else {
                showComplete()
                for (datas in list) {
                    // A child with an empty urlPath acts as a folder, and its children are
                    // appended to the group. The index range is fixed before the loop, so appended
                    // items are not expanded again.
                    for ( i in datas.children!!.indices ){
                        if ( datas.children!![i].urlPath.isNullOrEmpty()){
                            if (datas.children!![i].children.isNullOrEmpty())continue
                            datas.children!!.addAll(datas.children!![i].children!!)
                        }
                    }
                }
                // dataList takes the same group objects as list but its own ordering, so removing
                // groups from it leaves list whole.
                dataList.clear()
                dataList.addAll(list)
                // Walking backwards lets removeAt drop items without shifting indices not yet
                // visited. Folders (no urlPath) and "onlyPc" children are removed, then any group
                // left empty.
                for ( i in (dataList.size -1)  downTo 0) {
                    for ( p in (dataList[i].children!!.size -1) downTo 0){
                        if (!dataList[i].children!![p].urlPath.isNullOrEmpty()){
                            if (dataList[i].children!![p].menuFlag.equals("onlyPc")){
                                dataList[i].children!!.removeAt(p)
                            }
                        }else{ dataList[i].children!!.removeAt(p) }
                    }
                    if (dataList[i].children!!.isEmpty()){
                        dataList.removeAt(i)
                    }
                }
                adapter.setList(dataList)

                // moveToPosition is called for every group titled like this, using its index in
                // list.
                if (position == 1){
                    //滚动到“审核管理”所在的位置
                    for ((index, datas) in list.withIndex()) {
                        if (datas.title.equals("审核管理")){
                            moveToPosition(index)
                        }
                    }
                }

                // Only the first child with a matching menuCode is opened; the return skips the
                // rest.
                if (position == 2){
                    // The message's menu opens once: later reloads (a saved edit, a company switch)
                    // only show the workbench.
                    position = 0
                    //打开 menuCode 与 msgContent 相同的菜单
                    for (children in dataList) {
                        for (child in children.children!!) {
                            if (hashMap["msgContent"] == child.menuCode){
                                val intent = Intent(requireActivity(), QueryListActivity::class.java)
                                intent.putExtra("data",child)
                                intent.putExtra("code",hashMap["extras"].toString())
                                startActivity(intent)
                                return
                            }
                        }
                    }
                }
            }
    }

    /**
     * Issues a GET with the APP login_type header and parses the body with BaseResponseParser. The
     * returned Deferred is already started in the caller's scope, and the caller awaits it.
     */
    private suspend fun getCommonly(scope: CoroutineScope): Deferred<List<AuthorityMenu>> {
        return  RxBaseHttp.get("/api/sys-menu-user-define/useMenus")
            .addHeader("login_type","APP")
            .toParser(object : BaseResponseParser<List<AuthorityMenu>>() {})
            .async(scope)
    }
    /**
     * The error view's retry shows loading and asks the presenter again.
     */
    override fun showAuthorityMenuFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getAuthorityMenu() //  重新请求
        }
    }

    /**
     * Called after a successful batch update: it clears the queues, leaves edit mode and reloads
     * the menus.
     */
    override fun showUpdate() {
        addIdsList.clear()
        removeIdsList.clear()
        notifys()
        mPresenter?.getAuthorityMenu()

    }

    /**
     * Returns a sorted copy with duplicates removed. The sort is by string, so ["9","10","9"]
     * becomes ["10","9"].
     */
    override fun getAddList(): List<String> {
         val addtSet: SortedSet<String> = addIdsList.toSortedSet()
        return addtSet.toMutableList()
    }

    override fun getRemoveList(): List<String> {
        val removeSet: SortedSet<String> = removeIdsList.toSortedSet()
        return removeSet.toMutableList()
    }

    /**
     * Scrolls so that the item at toPosition ends up at the top of the list.
     */
    fun moveToPosition(toPosition: Int) {
        val firstItem = (recyclerview.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        val lastItem = (recyclerview.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        when {
            // The target is above the visible range, so scrollToPosition alone brings it in at the
            // top edge.
            toPosition < firstItem -> {
                recyclerview.scrollToPosition(toPosition)

            }
            // The target is visible. getChildAt counts from the first visible item, so the offset
            // from firstItem finds its view, and scrolling by its top puts it at the top.
            toPosition <= lastItem -> {
                val movePosition = toPosition - firstItem
                val top = recyclerview.getChildAt(movePosition).top

                recyclerview.scrollBy(0, top - 0)
            }
            else -> {
               // The target is below the visible range. Scrolling brings it in near the bottom,
               // then post waits for layout, finds its view again and scrolls it to the top; the
               // null check covers a view that is not yet attached.
               recyclerview.scrollToPosition(toPosition)
               recyclerview.post {
                   val movePosition = toPosition - (recyclerview.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                   val child = recyclerview.getChildAt(movePosition)
                   if (child != null) {
                      val top = child.top
                     recyclerview.scrollBy(0, top - 0)
                   }
           }
         }
       }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding the fragment with pending ids prompts a save. With no pending ids it leaves edit
        // mode.
        if (hidden){
            if (addIdsList.isEmpty() && removeIdsList.isEmpty()){
                notifys()
            }else{
                QMUIDialog.MessageDialogBuilder(requireActivity())
                    .setTitle("提示")
                    .setMessage("编辑的内容还未保存，请先保存？")
                    .addAction(0,"保存",0){dialog,_ ->
                        dialog.dismiss()
                        batchUpdate()
                    }
                    .create(R.style.QMUI_Dialog).show()
            }
        }
    }

}
