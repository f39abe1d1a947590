/*
 * Shows a bottom-sheet dialog that loads call rules page by page from a JSON POST endpoint and
 * hands the tapped rule to a listener. onCreate sets up the list, click and refresh handlers, then
 * requests page one; each later request is driven by pull-to-refresh or load-more. getData keeps
 * the pn page counter, the list contents and the paging flags in step. Every request job is stored
 * so that dismiss can cancel it.
 */
package com.ixterel.enterprises.mvp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.rxlife.coroutine.RxLifeScope
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.widget.StatusLayoutDialog
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.CallRule
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.Search
import kotlinx.android.synthetic.main.dialog_sel_call_rule.*
import kotlinx.android.synthetic.main.item_sel_call_rule.view.*
import kotlinx.coroutines.Job
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * The type value is sent as a "like" filter on callType, alongside a fixed filter of ienabled
 * equal to "1".
 */
class SelCallRuleDialog(private val activity: Activity, private val type: String?) :
        Dialog(activity, R.style.custom_dialog),
        StatusAction {

    private lateinit var adapter: SelCallRuleAdapter

    private var onListener: OnListener? = null

    /**
     * pn is the next page to request. It goes up after each successful response and goes back to 1
     * on refresh. ps is the page size, both sent in Limit and used to detect the last page.
     */
    private var pn = 1
    private var ps = 10

    /**
     * Holds each request launched by getData so dismiss can cancel any still running.
     */
    private val jobList = mutableListOf<Job>()

    override fun getStatusLayout(): BaseStatusLayout {
        return findViewById<StatusLayoutDialog>(R.id.statusLayout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sel_call_rule)
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        adapter = SelCallRuleAdapter()
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.adapter = adapter

        initClick()

        // The loading state stays until the first response chooses between empty, content or
        // error.
        showLoading()
        getData()
    }

    override fun show() {
        super.show()
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.BottomAnimStyle)

        // Bottom-aligned, full width, 65% of the screen height
        val wlp: WindowManager.LayoutParams? = window?.attributes
        // With a 2000 px high display, the dialog height becomes 1300 px.
        val dialogHeight = window?.windowManager?.defaultDisplay?.height!!
        val dialogWidth = window?.windowManager?.defaultDisplay?.width!!
        wlp?.height = (dialogHeight * 0.65).toInt()
        wlp?.width = dialogWidth
        wlp?.gravity = Gravity.BOTTOM
        window?.attributes = wlp
    }

    private fun initClick() {
        refreshLayout.setOnRefreshListener {
            // Resetting pn makes the next response take the page-one branch, which replaces the
            // list instead of appending to it.
            pn = 1
            getData()
        }

        refreshLayout.setOnLoadMoreListener {
            getData()
        }

        adapter.setOnItemClickListener { _, _, position ->
            onListener?.onSelected(adapter.data[position])
            dismiss()
        }
    }

    private fun getData() {
        // The first lambda runs the request, the second handles failures, and the last runs
        // afterward in either case to stop the refresh or load-more spinner.
        val job = RxLifeScope().launch({
            val result = RxBaseHttp.postJson("/api/door/as-dischargeaddress/list")
                    .addHeader("login_type", "APP")
                    .add("limit", Limit(pn, ps))
                    .add("search", arrayOf(Search("ienabled", "eq", "1"), Search("callType", "like", type)))
                    .toParser(object : BaseResponseParser<BaseList<CallRule>>() {}).await()
            // On page one a null result, a null list or an empty list shows the empty state and
            // turns load-more off. Otherwise the rows replace the list.
            if (pn == 1) {
                if (result == null || result.list == null || result.list!!.isEmpty()) {
                    showEmpty(R.string.loading_no_data)
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    showComplete()
                    refreshLayout.setEnableLoadMore(true)
                    adapter.setList(result.list)
                }
            } else {
                // Later pages are appended, and a null list adds no rows.
                adapter.addData(result.list.orEmpty())
            }

            if (result != null) {
                // A page shorter than ps ends paging: with ps = 10, a page of 7 rows (or no list)
                // sets no more data, while a full 10 keeps load more open.
                if (result.list.orEmpty().size < ps) {
                    refreshLayout.setNoMoreData(true)
                } else {
                    refreshLayout.setNoMoreData(false)
                }
            } else {
                // A null result leaves load-more enabled.
                refreshLayout.setNoMoreData(false)
            }

            // After page one loads, pn becomes 2, so the next load-more asks for page 2.
            pn += 1
        }, {
            // pn is not advanced on failure, so the retry action asks for the same page again.
            ToastUtil.showShort(it.getMsg())
            showError(R.string.loading_error) {
                getData()
            }
        }, {}, {
            if (refreshLayout.isRefreshing) {
                // The 100 passed here and to finishLoadMore is a delay in milliseconds before the
                // spinner closes.
                refreshLayout.finishRefresh(100)
            }

            if (refreshLayout.isLoading) {
                refreshLayout.finishLoadMore(100)
            }
        })

        jobList.add(job)
    }

    override fun dismiss() {
        // Cancelling before super.dismiss stops the callbacks from touching the dialog's views
        // after it closes.
        for (job in jobList) {
            job.cancel()
        }
        super.dismiss()
    }

    fun setOnListener(onListener: OnListener) {
        this.onListener = onListener
    }

    interface OnListener {
        fun onSelected(callRule: CallRule)
    }

    private class SelCallRuleAdapter : BaseQuickAdapter<CallRule, BaseViewHolder>(R.layout.item_sel_call_rule) {
        override fun convert(holder: BaseViewHolder, item: CallRule) {
            holder.itemView.run {
                // Each row's corner radius is set from the dp_10 dimension, converted to pixels.
                rl_root.radius = resources.getDimensionPixelSize(R.dimen.dp_10)
                tv_text1.text = item.code
                tv_text2.text = item.name
                tv_text3.text = item.capacity
                tv_text4.text = item.control_time
                tv_text5.text = item.timeout_move
            }
        }
    }
}
