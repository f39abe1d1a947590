/*
 * Shows a bottom-sheet dialog that loads rows from a remote source and copies values from the
 * chosen rows into form fields. initViewAndData starts a chain of presenter calls: getTemplate,
 * then getParticipate, getFieldParams, getFilterTemplate and getSource, each started from the
 * previous step's success callback. Each failure callback shows an error whose retry repeats only
 * the step that failed. The presenter reads the dialog's state through the getters (page, page
 * size, search text, template, tables). In single mode a tapped row is written into the tables at
 * once; in RESOURCE_CONTROLS_MORE mode rows are checked and the confirm button applies them.
 */
package com.ixterel.enterprises.mvp.ui.dialog

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.qmuiteam.qmui.layout.QMUIRelativeLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseMVPDialog
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.util.SoftKeyboardUtil
import com.ixterel.enterprises.mvp.contract.BottomSheetContract
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.ResSub
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.presenter.BottomSheetPresenter
import com.ixterel.enterprises.mvp.ui.adapter.BottomSheetAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.dialog_bottom_choice.*
import java.util.concurrent.TimeUnit

/**
 * mainTableList and childTableList are changed in place when a row is chosen. addFormSubList is
 * copied once per checked row in the copy branch of the confirm handler. dataList is searched from
 * index 1 when there is no child table.
 */
class BottomChoiceDialog (
    activity: Activity,
    private val mainTableList: List<FormSub>,
    private val childTableList: List<FormSub>?,
    private val addFormSubList: List<FormSub>?,
    private val curFormSub: FormSub,
    private val dataList: List<FormSub>
) :
    BaseMVPDialog<BottomSheetPresenter>(
        activity, R.style.custom_dialog_full
    ),
    BottomSheetContract.IBottomSheetView, StatusAction {
    override fun getLayoutId(): Int {
        return R.layout.dialog_bottom_choice
    }

    override fun getStatusLayout(): BaseStatusLayout {
        return findViewById(R.id.statusLayout)
    }

    private lateinit var adapter: BottomSheetAdapter
    /**
     * pn is the page the next getSource asks for. Refresh and search reset it to 1, and each
     * successful page adds 1. ps is the page size and also the limit that decides whether more
     * pages exist.
     */
    private var pn = 1
    private var ps = 10
    /**
     * RxTextView.textChanges emits the current text as soon as it is subscribed. This flag skips
     * that first debounced emission, so opening the dialog does not start a second request next to
     * the getTemplate call in initViewAndData.
     */
    private var isFirst = true
    private var onListener: OnListener? = null
    private val searchParentList = ArrayList<Search>()
    /**
     * template stays null until showTemplateSuccess stores a template with fields; getTemplate
     * reads it with !!.
     */
    private var template: Template? = null
    /**
     * Holds the last page given to showSourceSuccess.
     */
    private var source: Source? = null
    /**
     * These lateinit lists are set only by the load chain. Their getters throw if they are read
     * before that step succeeds; filterTemplate, set last, tells whether the chain got through.
     */
    private lateinit var participateList:List<Access>
    private lateinit var fieldParamList:List<Access>
    private lateinit var filterTemplate: Template

    override fun initViewAndData() {
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<QMUIRelativeLayout>(R.id.rl_search).radius = context.resources.getDimensionPixelSize(R.dimen.dp_20)
        adapter = BottomSheetAdapter(curFormSub)
        adapter.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(context)

        // Only multi-select mode shows the confirm button; in other modes a tap on a row applies
        // it and closes the dialog.
        if (curFormSub.formSubmitType == "RESOURCE_CONTROLS_MORE") {
            btn_confirm.visibility = View.VISIBLE
        } else {
            btn_confirm.visibility = View.GONE
        }

        // The loading status stays up until the chain reaches showSourceSuccess or a step reports
        // empty or failure.
        showLoading()
        mPresenter?.getTemplate()
        initClick()
    }

    private fun initClick() {
        // The search key only hides the keyboard and consumes the action; the query itself is sent
        // by the debounced text-change stream below.
        et_search.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SoftKeyboardUtil.hideSoftInput(context, et_search)
                return@OnEditorActionListener true
            }
            false
        })

        // Requests are sent only after 500 ms with no typing. The result is moved to the main
        // thread because debounce emits on another scheduler by default.
        RxTextView.textChanges(et_search)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (!isFirst) {
                    pn = 1
                    // An unset filter template means the load chain stopped before its last step
                    // (the template, participate, field-params or filter-template request), so it
                    // restarts from the first step instead of requesting rows.
                    if (!::filterTemplate.isInitialized) {
                        mPresenter?.getTemplate()
                    } else {
                        mPresenter?.getSource()
                    }
                }
                isFirst = false
            }

        // Pull-to-refresh starts again at page 1 and uses the same choice between restarting the
        // chain and reloading rows as the search box.
        refreshLayout.setOnRefreshListener {
            pn = 1
            if (!::filterTemplate.isInitialized) {
                mPresenter?.getTemplate()
            } else {
                mPresenter?.getSource()
            }
        }
        // Load-more keeps the current pn, which the previous successful page has already moved to
        // the next page.
        refreshLayout.setOnLoadMoreListener {
            mPresenter?.getSource()
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            val resSub = adapter.data[position] as ResSub

            // Flips the checked state and redraws only that row; the confirm button reads isChoice
            // later.
            if (curFormSub.formSubmitType == "RESOURCE_CONTROLS_MORE") {
                resSub.isChoice = !resSub.isChoice
                adapter.notifyItemChanged(position)
            } else {
                run {
                    // Each field param maps a row field (fieldSub2) to a form field (fieldSub1).
                    // The mapped value goes to the first main-table field with that name, then to
                    // the first child-table field with that name.
                    fieldParamList.forEach {
                        resSub.childList.forEach { item ->
                            if (it.fieldSub2?.fieldName == item.fieldName) {
                                for (s in mainTableList) {
                                    if (it.fieldSub1?.fieldName == s.fieldName) {
                                        s.defaultValue = item.defaultValue
                                        s.submitValue = item.submitValue
                                        break
                                    }
                                }
                                if (!childTableList.isNullOrEmpty()) {
                                    for (s in childTableList) {
                                        if (it.fieldSub1?.fieldName == s.fieldName) {
                                            s.defaultValue = item.defaultValue
                                            s.submitValue = item.submitValue
                                            break
                                        }
                                    }
                                } else {
                                    // With no child table, the search skips dataList[0] and stops
                                    // at the first later entry that has a field with the mapped
                                    // name. That field is filled only if it is empty. For example,
                                    // if dataList[1] has no match and dataList[2] has a filled
                                    // match, dataList[2] ends the search and keeps its value.
                                    run {
                                        for (i in dataList.indices) {
                                            if (i == 0) continue
                                            val dataSub = dataList[i]
                                            if (dataSub.childList.any { t->
                                                    if (it.fieldSub1?.fieldName == t.fieldName) {
                                                        if (t.defaultValue.isNullOrEmpty()) {
                                                            t.defaultValue = item.defaultValue
                                                            t.submitValue = item.submitValue
                                                        }
                                                        true
                                                    } else {
                                                        false
                                                    }
                                                }) {
                                                return@run
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The values were written into the tables in place, so the listener gets null
                    // and no new rows.
                    onListener?.onSelected(null)
                    dismiss()
                }
            }
        }

        btn_confirm.setOnClickListener {
            // Collects the rows the user has checked, in adapter order.
            val resSubL = ArrayList<ResSub>()
            val formSubListParent = ArrayList<MutableList<FormSub>>()
            adapter.data.forEach {
                if (it.isChoice) {
                    resSubL.add(it)
                }
            }
            for (sub in resSubL) {
                // With no child table, each checked row is appended to the main-table field with a
                // comma, e.g. "A" then "B" gives "A,B". return@childLoop stops after the first
                // match for each field param.
                if (childTableList.isNullOrEmpty()) {
                    // 更新主表
                    fieldParamList.forEach { g->
                        run childLoop@{
                            sub.childList.forEach { item ->
                                if (g.fieldSub2?.fieldName == item.fieldName) {
                                    for (m in mainTableList) {
                                        if (g.fieldSub1?.fieldName == m.fieldName) {
                                            if (m.defaultValue.isNullOrEmpty()) {
                                                m.defaultValue = item.defaultValue
                                                m.submitValue = item.submitValue
                                            } else {
                                                m.defaultValue = "${m.defaultValue},${item.defaultValue}"
                                                m.submitValue = "${m.submitValue},${item.submitValue}"
                                            }
                                            return@childLoop
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // For notoCode or multi-select, each checked row gets its own copy of
                    // addFormSubList, filled with the mapped values. Every copy field whose name
                    // matches gets the value, not just the first. Three checked rows give three
                    // new child rows in formSubListParent.
                    if (curFormSub.fieldName == "notoCode" || curFormSub.formSubmitType == "RESOURCE_CONTROLS_MORE") {
                        // 更新子表
                        val copyList = addFormSubList!!.map { f->
                            f.copy()
                        }
                        fieldParamList.forEach { g->
                            sub.childList.forEach { item ->
                                if (g.fieldSub2?.fieldName == item.fieldName) {
                                    copyList.forEach { c->
                                        if (g.fieldSub1?.fieldName == c.fieldName) {
                                            c.defaultValue = item.defaultValue
                                            c.submitValue = item.submitValue
                                        }
                                    }
                                }
                            }
                        }
                        formSubListParent.add(copyList.toMutableList())
                    } else {
                        // Otherwise the values go into the existing child-table fields. An empty
                        // field takes the value; a filled field gets it added after a comma, as in
                        // the main-table branch.
                        fieldParamList.forEach {
                            run childLoop@{
                                sub.childList.forEach { item ->
                                    if (it.fieldSub2?.fieldName == item.fieldName) {
                                        for (s in childTableList!!) {
                                            if (it.fieldSub1?.fieldName == s.fieldName) {
                                                if (s.defaultValue.isNullOrEmpty()) {
                                                    s.defaultValue = item.defaultValue
                                                    s.submitValue = item.submitValue
                                                } else {
                                                    s.defaultValue = "${s.defaultValue},${item.defaultValue}"
                                                    s.submitValue = "${s.submitValue},${item.submitValue}"
                                                }
                                                return@childLoop
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Ends the loop over checked rows, so in this branch only the first
                        // checked row is applied.
                        break
                    }
                }
            }
            // formSubListParent has entries only when the copy branch ran; otherwise the listener
            // gets an empty list, not null.
            onListener?.onSelected(formSubListParent)
            dismiss()
        }
    }

    /**
     * Once shown, the window gets a transparent background and the bottom animation, spans the
     * full width and is pinned to the bottom at 75% of the display height; a 2000 px display gives
     * a height of 1500 px.
     */
    override fun show() {
        super.show()
        val window = window
        window?.setBackgroundDrawable(ColorDrawable(0))
        window!!.setWindowAnimations(R.style.BottomAnimStyle)
        val params = window.attributes
        val displayHeight = window.windowManager.defaultDisplay.height
        val displayWidth = window.windowManager.defaultDisplay.width
        params.height = (displayHeight * 0.75).toInt()
        params.width = displayWidth
        params.gravity = Gravity.BOTTOM
        window.attributes = params
    }

    override fun dismiss() {
        // Hides the keyboard from the search field before the dialog's views are torn down.
        SoftKeyboardUtil.hideSoftInput(context, et_search)
        super.dismiss()
    }

    override fun createPresenter(): BottomSheetPresenter {
        return BottomSheetPresenter()
    }

    override fun getFormSub(): FormSub {
        return curFormSub
    }

    /**
     * Throws if the presenter asks for it before showTemplateSuccess has stored a template.
     */
    override fun getTemplate(): Template {
        return template!!
    }

    override fun getParticipateList(): List<Access> {
        return participateList
    }

    override fun getFilterTemplate(): Template {
        return filterTemplate
    }

    override fun getMainTableList(): List<FormSub> {
        return mainTableList
    }

    override fun getChildTableList(): List<FormSub>? {
        return childTableList
    }

    /**
     * Read each time a request is built, so every page uses the search text as it is at that
     * moment.
     */
    override fun getFilterText(): String {
        return et_search.text.toString()
    }

    override fun getPn(): Int {
        return pn
    }

    override fun getPs(): Int {
        return ps
    }

    /**
     * A null or empty template ends the chain with an empty status. The filter template stays
     * unset, so a refresh or search starts again from getTemplate.
     */
    override fun showTemplateSuccess(template: Template?) {
        if (template == null || template.resSubList.isNullOrEmpty()) {
            showEmpty(R.string.loading_no_template_data)
            return
        }
        this.template = template
        mPresenter?.getParticipate()
    }

    override fun showTemplateFail() {
        // Stops any refresh or load-more indicator after 100 ms. The retry action then repeats
        // only getTemplate, not the steps after it.
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getTemplate()
        }
    }

    override fun showParticipateSuccess(participateList: List<Access>?) {
        // A null list is stored as an empty one, so the lateinit field is set and the chain goes
        // on with no participants.
        if (participateList == null) {
            this.participateList = ArrayList()
        } else {
            this.participateList = participateList
        }
        mPresenter?.getFieldParams()
    }

    override fun showParticipateFail() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getParticipate()
        }
    }

    override fun showFieldParamsSuccess(fieldParamList: List<Access>?) {
        // As with participants, a null reply becomes an empty list. The row handlers then find no
        // mappings and copy nothing.
        if (fieldParamList == null) {
            this.fieldParamList = ArrayList()
        } else {
            this.fieldParamList = fieldParamList
        }
        mPresenter?.getFilterTemplate()
    }

    override fun showFieldParamsFail() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getFieldParams()
        }
    }

    override fun showFilterTemplateSuccess(filterTemplate: Template?) {
        // A null reply is replaced by an empty Template(), so filterTemplate counts as set and
        // later refreshes or searches go straight to getSource.
        if (filterTemplate == null) {
            this.filterTemplate = Template()
        } else {
            this.filterTemplate = filterTemplate
        }

        mPresenter?.getSource()
    }

    override fun showFilterTemplateFail() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getFilterTemplate()
        }
    }

    /**
     * Builds one adapter row for each map in source.list. Each row holds a copy of every template
     * field, filled from the map entry whose key is that field's name.
     */
    override fun showSourceSuccess(source: Source) {
        this.source = source
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }

        val resSubList = ArrayList<ResSub>()
        if (!source.list.isNullOrEmpty()) {
            source.list!!.forEach { map ->
                run {
                    val resSub = ResSub()
                    // template is always set before getSource runs in the load chain. The loop is
                    // template → participate → field params → filter template → source.
                    template?.resSubList!!.forEach {
                        run {
                            val templateSub = it.copy()
                            // A missing key or a null value becomes an empty string.
                            val value = map[templateSub.fieldName]?.toString() ?: ""
                            // 枚举类型需要特殊处理
                            val options = templateSub.options
                            // Fields with options show the option label and submit the option
                            // value. For example, raw "1" with the option label "Yes" and value
                            // "1" shows "Yes" and submits "1". If no option matches, the copy
                            // keeps whatever the template field held.
                            if (!options.isNullOrEmpty() && value.isNotEmpty()) {
                                options.forEach {
                                    if (value == it.value) {
                                        templateSub.defaultValue = it.label
                                        templateSub.submitValue = it.value
                                    }
                                }
                            } else {
                                templateSub.defaultValue = value
                                templateSub.submitValue = value
                            }
                            (resSub.childList as MutableList<ResSub>).add(templateSub)
                        }
                    }
                    resSubList.add(resSub)
                }
            }
        }

        // Page 1 replaces the list and sets the empty or complete status; later pages are added to
        // the end.
        if (pn == 1) {
            if (resSubList.isEmpty()) {
                showEmpty(R.string.loading_no_data)
            } else {
                showComplete()
            }

            adapter.setList(resSubList)
        } else {
            adapter.addData(resSubList)
        }
        // A short page means there is no more data. For example, 7 rows with ps 10 turns off
        // load-more, while exactly 10 rows leaves it on even if the next page comes back empty.
        if (resSubList.size < ps) {
            refreshLayout.setNoMoreData(true)
        } else {
            refreshLayout.setNoMoreData(false)
        }
        // Moves to the next page after every successful reply, empty pages included.
        pn++
    }

    override fun showSourceFail() {
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }
        // Retry asks again for the same pn, since pn only moves forward on success.
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getSource()
        }
    }

    override fun getSearchList(): List<Search> {
        return searchParentList
    }

    override fun getDataList(): List<FormSub> {
        return dataList
    }

    /**
     * Without a listener, both ways of choosing still change the tables and close the dialog, but
     * no one is told.
     */
    fun setOnListener(onListener: OnListener) {
        this.onListener = onListener
    }

    /**
     * onSelected gets null after a single tap and a list of new child-row field lists, which may
     * be empty, after confirm.
     */
    interface OnListener {
        fun onSelected(formSubList: MutableList<MutableList<FormSub>>?)
    }
}
