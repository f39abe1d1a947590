/*
 * Shows a paged list of messages in a pull-to-refresh list and lets the user clear every message
 * from the top bar. The presenter reads getPn and getPs from this view to fetch one page, then
 * answers through showSourceSuccess or showSourceFail. On success the page fills or extends the
 * adapter, sets the no-more-data flag and advances pn, so pn names the next page to request.
 * Coming back to the screen, through onResume or onHiddenChanged, reloads from page 1. Tapping a
 * row posts that row's extras and content on the default EventBus.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.MessageContract
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.MsgData
import com.ixterel.enterprises.mvp.model.entity.MsgSource
import com.ixterel.enterprises.mvp.presenter.MessagePresenter
import com.ixterel.enterprises.mvp.ui.adapter.MessageAdapter
import com.ixterel.enterprises.mvp.ui.dialog.TipsDialog
import kotlinx.android.synthetic.main.fragment_message.*
import org.greenrobot.eventbus.EventBus
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class MessageFragment : BaseFragment<MessagePresenter>(), MessageContract.IMessageView, StatusAction {

    lateinit var adapter: MessageAdapter
    private var source: MsgSource? = null

    /**
     * Page the next getSource asks for. It starts at 1, rises by one after each successful page
     * and is put back to 1 by a refresh or by the fragment being shown again.
     */
    private var pn = 1
    /**
     * Page size. A page that comes back shorter than this, such as 7 of 10, is taken to be the
     * last one.
     */
    private var ps = 10

    override fun createPresenter(): MessagePresenter = MessagePresenter()

    override fun getLayoutId(): Int = R.layout.fragment_message

    override fun initViewAndData() {

        fl_status_bar.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(activity)) // StatusBar填充到status bar高度
        top_bar.setTitle("消息")
        top_bar.addRightImageButton(R.mipmap.ic_delete, 0).setOnClickListener {
            TipsDialog(requireActivity())
                .setTitle("提示")
                .setContent("是否清空消息列表？")
                .setCancelable(false)
                .showDialog(object : TipsDialog.OnTipsDialogListener {
                    override fun onConfirmListener() {
                        // The loading dialog is shown before the request and hidden afterwards on
                        // both paths. A thrown error is shown as a toast of it.getMsg() and the
                        // list stays as it is.
                        rxLifeScope.launch({
                            RxBaseHttp
                                .postJson("/api/msg-manage/delete/msg")
                                .addHeader("login_type", "APP")
                                .toParser<Any>(object : BaseResponseParser<Any>() {})
                                .await()
                            ToastUtil.showLong("保存成功")
                            // Runs only if await returned without throwing, so the rows are
                            // cleared only after the server accepted the delete.
                            adapter.setList(null)
                        }, {
                            ToastUtil.showLong(it.getMsg())
                        }, {
                            showLoadingDialog(getStringXml(R.string.loading), false)
                        }, {
                            hideLoadingDialog()
                        })
                    }

                    override fun onCancelListener() {}
                })
        }

        recyclerview.layoutManager = LinearLayoutManager(context)
        adapter = MessageAdapter()
        recyclerview.adapter = adapter

        // The status layout stays in its loading state until showSourceSuccess or showSourceFail
        // replaces it.
        showLoading()
        mPresenter?.getSource()
    }

    override fun initClick() {
        // A pull-to-refresh restarts from page 1. Load more keeps the current pn. Loads still in
        // flight are dropped first: the first load and the refresh that onResume starts would
        // otherwise both answer as page 1 and show every message twice.
        refreshLayout.setOnRefreshListener {
            pn = 1
            mPresenter?.compositeDisposable?.clear()
            mPresenter?.getSource()
        }
        refreshLayout.setOnLoadMoreListener {
            mPresenter?.getSource()
        }

        adapter.addChildClickViewIds(R.id.cl_msg)
        adapter.setOnItemChildClickListener { baseAdapter, view, position ->
            when (view.id) {
                R.id.cl_msg -> {
                    // Rows are MsgData. A subscriber has to match the code event_msg_item_click
                    // and read the keys extras and msgContent from the map.
                    val msgData = baseAdapter.data[position] as MsgData
                    val map = hashMapOf<String, Any?>()
                    map["extras"] = msgData.extrasParam
                    map["msgContent"] = msgData.msgContent
                    val eventBean = EventBean<Any>()
                    eventBean.code = "event_msg_item_click"
                    eventBean.data = map
                    EventBus.getDefault().post(eventBean)
                }
            }
        }
    }

    override fun getStatusLayout(): BaseStatusLayout = statusLayout

    override fun getPn(): Int = pn
    override fun getPs(): Int = ps
    override fun showSourceSuccess(source: MsgSource) {
        this.source = source

        // A successful load sets the stored unread_count to 0, because the messages are now on
        // screen.
        val sharedPreferences = requireActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putInt("unread_count", 0)
        editor.apply()

        // Ends whichever indicator started this load, after a 100 ms delay.
        if (refreshLayout.isRefreshing)
            refreshLayout.finishRefresh(100)
        if (refreshLayout.isLoading)
            refreshLayout.finishLoadMore(100)

        val list = source.list
        // Page 1 replaces the list and chooses between the empty and the complete status. Later
        // pages are appended, and a null list is treated as empty.
        when (pn) {
            1 -> {
                if (list.isNullOrEmpty())
                    showEmpty(R.string.loading_no_msg)
                else
                    showComplete()
                adapter.setList(list)
            }
            else -> {
                adapter.addData(list.orEmpty())
            }
        }

        // With ps = 10, a full page of 10 leaves load-more enabled, while 4 items or a null list
        // turn it off.
        if (list == null || list.size < ps)
            refreshLayout.setNoMoreData(true)
        else
            refreshLayout.setNoMoreData(false)

        // Runs for both branches, so a refresh leaves pn at 2, ready for the next load-more.
        pn++
    }

    override fun showSourceFail() {
        if (refreshLayout.isRefreshing)
            refreshLayout.finishRefresh(100)
        if (refreshLayout.isLoading)
            refreshLayout.finishLoadMore(100)

        // Retry shows loading again and asks for the same pn, because a failure does not advance
        // it.
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getSource()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Showing the fragment again restarts at page 1 without the refresh animation.
        if (!hidden) {
            pn = 1
            mPresenter?.getSource()
        }
    }

    override fun onResume() {
        super.onResume()

        // autoRefresh fires the refresh listener set in initClick, which resets pn and clears
        // pending loads.
        refreshLayout.autoRefresh()
    }
}
