/*
 * Shows a bottom-sheet dialog that lists materials fetched page by page from one of three
 * endpoints, chosen by the integer type, and reports the chosen row or rows through OnListener.
 * onCreate sets up the list and asks for page one. Search text, pull-to-refresh, load-more and
 * retry all go through getData, which reads the shared page counter pn, posts a JSON query and
 * then replaces or extends the adapter data. Every request job is kept so that dismiss, or a new
 * first page, can cancel what is still running.
 */
package com.ixterel.enterprises.mvp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rxlife.coroutine.RxLifeScope
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.SoftKeyboardUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.Material
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.ui.adapter.BottomMaterialAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.dialog_bottom_material.*
import kotlinx.coroutines.Job
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class BottomMaterialDialog : Dialog, StatusAction {
    /**
     * Picks the endpoint, the search filters, whether the search box and confirm button show, and
     * what a row tap does. Types 1 and 2 share one endpoint, while 3 and 4 each have their own.
     */
    private val type: Int

    /**
     * Sent as an equality filter: define02 for type 2, and only when it is non-empty; define01 for
     * type 3.
     */
    private val filterId: String?

    private lateinit var adapter: BottomMaterialAdapter
    private var onListener: OnListener? = null
    /**
     * Page number of the next request. Page 1 replaces the list, and the number goes up by one
     * after each successful response.
     */
    private var pn = 1
    /**
     * Page size sent in Limit. A response shorter than this marks the end of the data.
     */
    private var ps = 10

    /**
     * Skips the first debounced text event, because RxBinding's textChanges emits the current text
     * on subscribe and initViewAndData has already loaded page one.
     */
    private var isFirst = true

    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }

    /**
     * Holds the job of every request started, for cancelling on dismiss or on a new first page.
     */
    private val jobList: MutableList<Job> = mutableListOf()

    constructor(
        activity: Activity,
        type: Int,
        filterId: String?
    ) : super(activity, R.style.custom_dialog_full) {
        this.type = type
        this.filterId = filterId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_material)
        initViewAndData()
    }

    private fun initViewAndData() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        rl_search.radius = context.resources.getDimensionPixelSize(R.dimen.dp_20)
        adapter = BottomMaterialAdapter(type)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(context)
        // Only types 3 and 4 get the confirm button. Type 4 also hides the search box, since its
        // query ignores the text.
        if (type == 3 || type == 4) {
            btn_confirm.visibility = View.VISIBLE
        } else {
            btn_confirm.visibility = View.GONE
        }
        if (type == 4) {
            rl_search.visibility = View.GONE
        } else {
            rl_search.visibility = View.VISIBLE
        }
        // The loading layout stays until the first response calls showComplete, showEmpty or
        // showError.
        showLoading()
        getData()
        initClick()
    }

    private fun initClick() {
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SoftKeyboardUtil.hideSoftInput(context, et_search)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // A search waits for 500 ms without typing, and every search restarts from page one.
        RxTextView.textChanges(et_search).debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!isFirst) {
                    pn = 1
                    getData()
                }
                isFirst = false
            }
        refreshLayout.setOnRefreshListener {
            pn = 1
            getData()
        }
        refreshLayout.setOnLoadMoreListener {
            // While the status layout still shows loading, load-more is ended at once instead of
            // sending a second request.
            if (statusLayout.isLoading()) {
                refreshLayout.finishLoadMore()
                return@setOnLoadMoreListener
            } else {
                getData()
            }
        }
        // In type 3 a tap only flips isChoice and redraws that row, and the confirm button
        // collects the result. Other types pass the row's fields straight to the listener and
        // close.
        adapter.setOnItemClickListener { _, view, position ->
            val bean = adapter.data[position]
            if (type == 3) {
                bean.isChoice = !bean.isChoice
                adapter.notifyItemChanged(position)
            } else {
                if (type == 1 || type == 2) { //余料
                    onListener?.onSelected(bean.id!!, bean.invCode!!, bean.invName!!, "")
                } else if (type == 3) {
                    onListener?.onSelected(bean.id!!, "", bean.defdocName!!, "")
                } else if (type == 4) {
                    onListener?.onSelected(bean.id!!, bean.invCode!!, bean.invName!!, bean.model!!)
                }
                dismiss()
            }
        }
        btn_confirm.setOnClickListener {
            // Collects the checked rows. With none checked, nothing is sent and the dialog stays
            // open.
            var list = mutableListOf<Material>()
            for (material in adapter.data) {
                if (material.isChoice) {
                    list.add(material)
                }
            }
            if (list.isEmpty()) return@setOnClickListener
            var ids = ""
            var invCodes = ""
            var invNames = ""
            var models = ""
            // Each field is joined with a trailing comma that the trims below remove; for example,
            // ids 5 and 9 give "5,9," and then "5,9". Type 3 puts defdocName into the names.
            for (material in list) {
                ids += "${material.id},"
                invCodes += "${material.invCode},"
                models += "${material.model},"
                if (type == 1 || type == 2) { //余料
                    invNames += "${material.invName},"
                } else if (type == 3) {
                    invNames += "${material.defdocName},"
                }
            }
            ids = ids.substring(0, ids.length - 1)
            invCodes = invCodes.substring(0, invCodes.length - 1)
            invNames = invNames.substring(0, invNames.length - 1)
            models = models.substring(0, models.length - 1)
            onListener?.onSelected(ids, invCodes, invNames, models)
            dismiss()
        }
    }

    private fun getData() {
        // A new first page (search, refresh) makes the pages still in flight stale: they are
        // cancelled, so none of them is taken for page one.
        if (pn == 1) jobList.forEach { it.cancel() }
        // The four blocks are the request, the error handler, an empty start hook, and a final
        // step that runs after success or failure.
        val job = RxLifeScope().launch({
            val url: String
            if (type == 1 || type == 2) { //余料
                url = "/api/measure/mm-pu-weigh/secscrap/list"
            } else if (type == 3) {
                url = "/api/material/as-defdoc/scrap"
            } else if (type == 4) {
                url = "/api/material/as-inventory/v2/list"
            } else {
                url = ""
            }
            // Types 1 to 3 match the typed text with like on a code field and a name field, and
            // they send the text as is, even when it is empty.
            val searchList: MutableList<Search> = mutableListOf()
            if (type == 1) { //余料
                searchList.add(Search("invCode", "like", et_search.text.toString()))
                searchList.add(Search("invName", "like", et_search.text.toString()))
            } else if (type == 2) { //余料
                searchList.add(Search("invCode", "like", et_search.text.toString()))
                searchList.add(Search("invName", "like", et_search.text.toString()))

                // The define02 filter is sent only when filterId has a value. Type 3 always sends
                // define01.
                if (!filterId.isNullOrEmpty()) {
                    searchList.add(Search("define02", "eq", filterId))
                }
            } else if (type == 3) {
                searchList.add(Search("defdocCode", "like", et_search.text.toString()))
                searchList.add(Search("defdocName", "like", et_search.text.toString()))
                searchList.add(Search("define01", "eq", filterId))
            } else if (type == 4) {
                // Type 4 sends one fixed define05 filter instead of the typed text.
                searchList.add(Search("define05", "like", "1", "1730171526883426306"))
            }
            // The body carries the page and size, the filter list and a fixed tplId.
            // BaseResponseParser turns the response into a BaseList whose list may be null.
            val result = RxBaseHttp.postJson(url)
                .addAll(
                    hashMapOf(
                        "limit" to Limit(pn, ps),
                        "search" to searchList,
                        "tplId" to "837"
                    )
                )
                .toParser(object : BaseResponseParser<BaseList<Material>>() {})
                .await()

            //这里是请求到的列表数据,已由BaseResponseParser解析
            val newData: List<Material>? = result.list
            if (pn == 1) {
                //如果是第一页，则设置数据
                if (newData.isNullOrEmpty()) {
                    //如果没有数据，则显示空布局
                    showEmpty(R.string.loading_no_data)
                } else {
                    showComplete()
                }
                adapter.setList(newData)
            } else {
                // A later page fetched again from the error layout's retry ends its loading state.
                showComplete()
                adapter.addData(newData.orEmpty())
            }
            //newData.size小于ps，说明没有更多数据了
            if (newData.orEmpty().size < ps) {
                // With ps 10, a page of 7 rows disables load-more, and a later full page of 10
                // turns it back on.
                refreshLayout.setNoMoreData(true)
            } else {
                refreshLayout.setNoMoreData(false)
            }
            // pn rises only on success, so a failed page is requested again with the same number
            // by retry or by the next load-more.
            pn++
        }, {
            //请求失败，error回调
            ToastUtil.showShort(it.getMsg())
            // Retry shows the loading layout again and repeats the request for the same page.
            showError(R.string.loading_error) {
                showLoading()
                getData()
            }
        }, {}, {
            // Ends whichever refresh or load-more gesture started this request, after 100 ms, on
            // success and failure alike.
            if (refreshLayout.isRefreshing) {
                refreshLayout.finishRefresh(100)
            }
            if (refreshLayout.isLoading) {
                refreshLayout.finishLoadMore(100)
            }
        })
        // Jobs are kept so that dismiss, or a new first page, can cancel requests still in
        // flight.
        jobList.add(job)
    }

    override fun show() {
        super.show()
        // Gives the window a transparent background, so only the layout's own shapes show.
        window?.setBackgroundDrawable(ColorDrawable(0))
        window!!.setWindowAnimations(R.style.BottomAnimStyle)
        val params: WindowManager.LayoutParams? = window?.attributes
        val screenHeight: Int = window?.windowManager?.defaultDisplay?.height!!
        val screenWidth: Int = window?.windowManager?.defaultDisplay?.width!!
        // Sets the height to 75% of the screen, so a 2000 px display gives 1500 px, with full
        // width and the sheet anchored at the bottom.
        params?.height = (screenHeight * 0.75).toInt() //高度设置为屏幕的0.75
        params?.width = screenWidth //宽度设置为屏幕宽度
        params?.gravity = Gravity.BOTTOM
        window?.attributes = params
    }

    /**
     * Cancels every stored job so that no late response updates the list after the dialog closes,
     * then hides the keyboard.
     */
    override fun dismiss() {
        for (job in jobList) {
            job.cancel()
        }
        SoftKeyboardUtil.hideSoftInput(context, et_search)
        super.dismiss()
    }

    /**
     * Set before a row can be chosen. Without a listener, a tap or confirm just closes the dialog.
     */
    fun setOnListener(onListener: OnListener) {
        this.onListener = onListener
    }

    /**
     * Receives the id, code, name and model of the chosen row, or comma-joined lists of them from
     * the confirm button.
     */
    interface OnListener {
        fun onSelected(id: String, code: String, name: String, model: String)
    }
}
