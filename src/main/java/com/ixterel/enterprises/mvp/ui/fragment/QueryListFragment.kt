/*
 * Shows one menu's records as a paged list inside QueryListActivity and runs that menu's buttons
 * against the selected rows. The first load fetches a Template through the presenter. Each later
 * load fetches a page of raw row maps, and showSourceSuccess turns every map into a FormSub whose
 * child fields carry formatted display values. Raw maps are kept in dataList and display rows in
 * the adapter, in the same order, so a list position indexes both. The presenter reads paging and
 * filter state (pn, ps, filterText, types) through the view-contract getters. Button taps reach
 * btnClick through onEvent, either from EventBus or from the batch bar, and dispatch on buttonCode
 * to screens, HTTP calls, the camera, NFC or the printer, with results coming back through
 * onActivityResult.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.InputType
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qs.wiget.PrintUtils
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.manager.FileManager
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.BrandUtil
import com.ixterel.enterprises.common.util.FileUtil
import com.ixterel.enterprises.common.util.SoftKeyboardUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.QueryListContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.BaseList
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.BtnEvent
import com.ixterel.enterprises.mvp.model.entity.BtnInfo
import com.ixterel.enterprises.mvp.model.entity.DBRegistration
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.Factorys
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Limit
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.presenter.QueryListPresenter
import com.ixterel.enterprises.mvp.ui.activity.AdjustmentQuantityActivity
import com.ixterel.enterprises.mvp.ui.activity.FormSubActivity
import com.ixterel.enterprises.mvp.ui.activity.HandheldDetailActivity
import com.ixterel.enterprises.mvp.ui.activity.HandheldNfcActivity
import com.ixterel.enterprises.mvp.ui.activity.NewDocumentActivity
import com.ixterel.enterprises.mvp.ui.activity.NoticeDeliveryActivity
import com.ixterel.enterprises.mvp.ui.activity.OcrActivity
import com.ixterel.enterprises.mvp.ui.activity.PhotoInfoActivity
import com.ixterel.enterprises.mvp.ui.activity.PopCustomActivity
import com.ixterel.enterprises.mvp.ui.activity.PreviewsActivity
import com.ixterel.enterprises.mvp.ui.activity.QueryDetailActivity
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity
import com.ixterel.enterprises.mvp.ui.adapter.QueryListAdapter
import com.ixterel.enterprises.mvp.ui.callback.AdvanceQueryListener
import com.ixterel.enterprises.mvp.ui.callback.OnBatchCheckedChangeListener
import com.ixterel.enterprises.mvp.ui.callback.OnCheckedChangeListener
import com.ixterel.enterprises.mvp.ui.callback.OnEditTextChangeListener
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_query_list.*
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.Serializable
import java.text.DecimalFormat
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toBaseResponse
import rxhttp.wrapper.param.RxBaseHttp
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * type is only handed back to the presenter through getType. dataListss is the advanced-query list
 * the presenter reads through getdataLists; it starts as the constructor value and is replaced by
 * onQueryListChanged.
 */
class QueryListFragment(
    private val type: String,
    private val menucode: String?,
    private val title: String?,
    private var dataListss: MutableList<FormSub> = mutableListOf()
) : BaseFragment<QueryListPresenter>(), QueryListContract.IQueryListView, StatusAction, OnEditTextChangeListener,
    OnBatchCheckedChangeListener, OnCheckedChangeListener, AdvanceQueryListener {

    /**
     * Request codes that onActivityResult dispatches on. REQUEST_REFRESH is used for screens whose
     * OK result should reload page 1 of the list.
     */
    companion object {
        private const val REQUEST_NFC = 1000
        private const val REQUEST_CAMERA = 1001
        private const val REQUEST_PHOTO = 1002
        private const val REQUEST_REFRESH = 1003
    }

    /**
     * Set from the host activity's "data" extra in initViewAndData. Because it is lateinit,
     * getAuthorityMenu throws if the presenter calls it before that.
     */
    private lateinit var authorityMenu: AuthorityMenu
    /**
     * Stays null until showTemplateSuccess accepts a template with a non-empty listSubList.
     * refresh uses the null check to choose between fetching the template and fetching data.
     */
    private var template: Template? = null
    /**
     * Starts as the activity's "code" extra and is later replaced by onTextChanged or
     * onEventPlate; the presenter reads it through getFilterText.
     */
    private var filterText: String? = null
    /**
     * Set to 1 when a text filter drives the query (onTextChanged, or showTemplateSuccess with a
     * non-empty filterText) and to 0 by onQueryListChanged; the presenter reads it through
     * getTypes.
     */
    private var types = 0

    /**
     * Number of the next page to request. It is reset to 1 before every first-page load and
     * incremented only after a non-empty page arrives, so after page 1 it is 2 and a load-more
     * asks for page 2.
     */
    private var pn = 1
    /**
     * Page size. A page returning fewer rows than this switches the refresh layout to
     * no-more-data.
     */
    private var ps = 10
    private var adapter: QueryListAdapter? = null
    private var menu: Menu? = null

    /**
     * True when the menu's buttonUrls JSON has "type" equal to "confirm". showSourceSuccess then
     * shows a fixed message instead of rows and turns off refresh and load-more.
     */
    private var iConfirm = false
    /**
     * Set in onDestroyView. It ends the polling thread's loop and stops the query-change callbacks
     * from calling the presenter once the views are gone.
     */
    private var isDestroy = false

    /**
     * Batch-location menus taken from template.menuList the first time showBatchView builds its
     * buttons; reused afterwards.
     */
    private var batchList: List<Menu>? = null
    /**
     * Count of chosen rows shown in tv_choice_num. onCheckedChanged moves it by one per row
     * toggle, while choiceAll, choiceCancel and showBatchView set it outright.
     */
    private var choiceNum = 0

    /**
     * Target file for the camera (startCamera) or for the saved gallery bitmap (REQUEST_PHOTO);
     * compressPicture reads it after the result returns.
     */
    private var imgPath: String? = null
    /**
     * Raw row maps in adapter order. Page 1 with rows replaces it with the presenter's list
     * object, and later pages append to that same list, so index i here matches adapter item i.
     */
    internal var dataList: MutableList<HashMap<String, Any?>>? = null

    //true为展示
    private var isVisible: Boolean? = false

    /**
     * currentMenu and currentData are saved by the upload-image button case and read later in
     * compressPicture, after the camera result has come back, to build the confirm-image request.
     */
    private var currentMenu: Menu? = null
    internal var currentData: HashMap<String, Any?>? = null
    private var code: String? = null

    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }

    @SuppressLint("CheckResult")
    override fun initViewAndData() {
        // The !! makes the fragment fail at start if the activity was opened without a "data"
        // extra.
        authorityMenu = requireActivity().intent.getParcelableExtra<AuthorityMenu>("data") !!
        // The "code" extra is also required. It becomes the initial filter, so when it is
        // non-empty, showTemplateSuccess sets types to 1 and the first data request is already
        // filtered.
        code = requireActivity().intent.getStringExtra("code")!!
        filterText = code 

        // Registration feeds onEvent and onEventPlate. It is undone in onDestroyView, so events
        // posted after the view is destroyed are not delivered here.
        EventBus.getDefault().register(this)

        // Only the "type" key of the parsed JSON map is looked at. An empty or null buttonUrls
        // leaves iConfirm false.
        if (!authorityMenu.buttonUrls.isNullOrEmpty()) {
            val map =
                Gson().fromJson<HashMap<String, Any?>>(authorityMenu.buttonUrls, object : TypeToken<HashMap<String?, Any?>?>() {}.type)
            if (map.containsKey("type") && map["type"] == "confirm") {
                iConfirm = true
            }
        }

        (activity as QueryListActivity).setOnBatchCheckedChangeListener(this)
        (activity as QueryListActivity).setOnEditTextChangeListener(this)
        (activity as QueryListActivity).setAdvanceQueryListener(this)
        // The full-screen loading state is shown before the polling thread's first refresh, and it
        // is cleared by showComplete, showEmpty or showError in the callbacks.
        showLoading()

        // A background thread has refresh() run immediately and then every 60 seconds, which also
        // performs the first load. refresh() runs on the main thread, which owns pn, the views and
        // the presenter. isDestroy is checked after each sleep and again before refresh() runs; the
        // thread can stay asleep for up to a minute after the view is destroyed.
        thread {
            while(!isDestroy) {
                // When the fragment is detached, activity is null and nothing is posted for that
                // round; the loop just sleeps again.
                activity?.runOnUiThread { if (!isDestroy) refresh() }

                Thread.sleep(60 * 1000)
            }
        }
    }

    override fun initClick() {
        // Pull-to-refresh goes through refresh, so page counting restarts and pending loads are
        // cleared as well.
        refreshLayout.setOnRefreshListener {
            refresh()
        }

        refreshLayout.setOnLoadMoreListener {
            // While the full-screen loading state is showing, a first-page load is already
            // running, so the load-more spinner is stopped at once and no second request is
            // started alongside it.
            if(statusLayout.isLoading()) {
                refreshLayout.finishLoadMore()

                return@setOnLoadMoreListener
            }

            // getSource uses the current pn, which the last successful page left pointing at the
            // next page.
            mPresenter?.getSource()
        }

        // The select-all box marks or clears every loaded row. hideBatchView relies on unchecking
        // it to run choiceCancel.
        cb_batch_all.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                choiceAll()
            } else {
                choiceCancel()
            }
        }
    }

    /**
     * The template is fetched only until one is stored. After that, refresh() reloads only the
     * data, starting from page 1. Loads still in flight are dropped first: the first load and the
     * refresh that onResume starts would otherwise both answer as page 1 and show every row twice.
     */
    fun refresh() {
        pn = 1
        mPresenter?.compositeDisposable?.clear()
        template?.let {
            mPresenter?.getSource()
        }?:run {
            mPresenter?.getTemplate()
        }
    }

    private fun initAdapter() {
        // Created lazily on the first successful page, because the adapter needs
        // template.menuList, which exists only after the template arrives.
        adapter = QueryListAdapter(false, template?.menuList)
        adapter?.let {
            it.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
            recyclerview.adapter = it
            recyclerview.layoutManager = LinearLayoutManager(context)
            it.setOnCheckedChangeListener(this)
            // Row taps open the detail screen, except in batch mode, where taps are left to the
            // checkboxes, and for the list titled "黑名单". The detail screen is started for
            // REQUEST_REFRESH, so an OK result reloads page 1.
            it.setOnItemClickListener { _, _, position ->
                if (isShowBatch()) {
                    return@setOnItemClickListener
                }
                if(title == "黑名单") {
                    return@setOnItemClickListener
                } else {
                    val intent = Intent(activity, QueryDetailActivity::class.java)
                    intent.putExtra("title", title)
                    intent.putExtra("menucode", menucode)
                    intent.putExtra("template", template)
                    // The adapter position also indexes dataList, since both are filled in the
                    // same order by showSourceSuccess.
                    intent.putExtra("dataMap", dataList!![position])
                    startActivityForResult(intent, REQUEST_REFRESH)
                }
            }
        }
    }

    override fun createPresenter(): QueryListPresenter {
        return QueryListPresenter()
    }

    /**
     * These getters are how the presenter reads this view's request parameters; they return the
     * fields as they stand at the moment of the call.
     */
    override fun getType(): String {
        return type
    }

    override fun getPn(): Int {
        return pn
    }

    override fun getPs(): Int {
        return ps
    }

    override fun getFilterText(): String? {
        return filterText
    }

    override fun getAuthorityMenu(): AuthorityMenu {
        return authorityMenu
    }

    /**
     * The !! throws if the presenter asks before showTemplateSuccess has stored a template.
     */
    override fun getTemplate(): Template {
        return template!!
    }

    override fun showTemplateSuccess(template: Template?) {
        // A missing template or one without listSubList is not stored, so template stays null and
        // the next refresh asks for it again.
        if (template == null || template.listSubList.isNullOrEmpty()) {
            showEmpty(R.string.loading_no_template_data)
        } else {
            this.template = template
            if(!filterText.isNullOrEmpty()) {
                // A filter carried in from the "code" extra makes the first data request run in
                // text-filter mode.
                types = 1
            }
            // The first data page is requested right after the template is accepted. pn was
            // already set to 1 by refresh.
            mPresenter?.getSource()
        }
    }

    override fun showTemplateFail() {
        //处理refresh停止动画
        if (refreshLayout.isRefreshing) {
            // Any running pull or load-more animation is ended after 100 ms. The error view's
            // retry asks for the template again, not for data.
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }

        showError(R.string.loading_error, View.OnClickListener {
            showLoading()
            mPresenter?.getTemplate()
        })
    }

    @SuppressLint("CheckResult")
    override fun showSourceSuccess(source: Source) {
        // When the activity's batch toggle is on, the batch bar is shown again for every page.
        // This also resets choiceNum to 0 and puts the adapter in choice mode.
        if ((activity as QueryListActivity).getBatchChecked()) {
            showBatchView()
        }

        if (!template?.menuList.isNullOrEmpty()) {
            // The template is posted under "event_add_menu" whenever it has menu entries; the
            // receivers of that event are registered outside this class.
            val eventBean = EventBean<Any>()
            eventBean.code = "event_add_menu"
            eventBean.data = template
            EventBus.getDefault().post(eventBean)
        }

        if (adapter == null) {
            // The first successful page creates the adapter. The batch check and the menu event
            // then run again so that the new adapter, not null, is put into choice mode.
            initAdapter()

            if ((activity as QueryListActivity).getBatchChecked()) {
                showBatchView()
            }

            if (!template?.menuList.isNullOrEmpty()) {
                val eventBean = EventBean<Any>()
                eventBean.code = "event_add_menu"
                eventBean.data = template
                EventBus.getDefault().post(eventBean)
            }
        }

        if (iConfirm) {
            // Confirm-type menus never display rows: the page is dropped, pull and load-more are
            // disabled, and pn is not advanced.
            showEmpty(R.string.loading_down_button_operation)
            refreshLayout.setEnableRefresh(false)
            refreshLayout.setEnableLoadMore(false)

            return
        }

        //处理refresh停止动画
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }

        //formSub适配器
        val formSubList: MutableList<FormSub> = mutableListOf()
        source.list?.let {
            it.forEach { map ->
                if(map["deCompanyName"].toString().equals("currentCompanyName()")){
                    map["deCompanyName"] = UserManager.getInstance().user.currentOrgName!!
                }
                if(map["deCompanyId"].toString().equals("currentCompanyId()")){
                    map["deCompanyId"] = UserManager.getInstance().user.currentOrg!!
                }
                if(map["reCompanyName"].toString().equals("currentCompanyName()")){
                    map["reCompanyName"] = UserManager.getInstance().user.currentOrgName!!
                }
                if(map["reCompanyId"].toString().equals("currentCompanyId()")){
                    map["reCompanyId"] = UserManager.getInstance().user.currentOrg!!
                }
                val formSub = FormSub()
                //是否勾选
                if (map["icheck"].toString() == "1" || map["icheck"].toString() == "1.0" || map["icheck"].toString() == "true") {
                    formSub.icheck = true
                }
                formSub.childList = mutableListOf()
                // Every template field is copied per row, and only the copy's defaultValue is set.
                // The copy, not the shared template entry, carries this row's display value.
                template?.listSubList!!.forEach {
                    val model = it.copy()
                    val fieldValue: String? = TemplateHelper.getTransString(map[model.fieldName])
                    // For ENUM fields the raw value is matched against each option's value and the
                    // option's label is shown. For example, value "2" with an option (value "2",
                    // label "Done") shows "Done". With no match, the copied defaultValue stays.
                    if (model.fieldType == "ENUM") {
                        if (model.options != null) {
                            model.options!!.forEach {
                                if (it.value == fieldValue) {
                                    model.defaultValue = it.label
                                }
                            }
                        }
                    } else if (model.fieldType == "BOOLEAN") {
                        // For BOOLEAN fields, only "1" and "true" give 是; anything else, null
                        // included, gives 否.
                        model.defaultValue = if (fieldValue == "1" || fieldValue == "true") "是" else "否"
                    } else if (model.cgValFormat != null) {
                        // valFormatExample sets the number of decimals. For example, "1.00" with
                        // "3.456" shows "3.46", and an empty value shows "0.00". Any other example
                        // falls back to Double.toString, so "5" shows "5.0".
                        val value = when (it.cgValFormat?.valFormatExample) {
                            "1.0" -> DecimalFormat("0.0").format(if (!fieldValue.isNullOrEmpty()) fieldValue.toDouble() else 0.0)
                            "1.00" -> DecimalFormat("0.00").format(if (!fieldValue.isNullOrEmpty()) fieldValue.toDouble() else 0.0)
                            "1.000" -> DecimalFormat("0.000").format(if (!fieldValue.isNullOrEmpty()) fieldValue.toDouble() else 0.0)
                            "1.0000" -> DecimalFormat("0.0000").format(if (!fieldValue.isNullOrEmpty()) fieldValue.toDouble() else 0.0)
                            else -> (if (!fieldValue.isNullOrEmpty()) fieldValue.toDouble() else 0.0).toString()
                        }
                        model.defaultValue = value
                    } else {
                        model.defaultValue = fieldValue
                    }

                    formSub.childList!!.add(model)
                }

                formSubList.add(formSub)
            }
        }

        // Page 1 replaces both the adapter rows and dataList; later pages append to both, keeping
        // positions aligned.
        if (pn == 1) {
            if (formSubList.isEmpty()) {
                showEmpty(R.string.loading_no_data)
            } else {
                // dataList is only replaced when page 1 has rows. On an empty page 1 the adapter
                // is cleared while dataList keeps its previous maps.
                dataList = source.list as MutableList<HashMap<String, Any?>>?
                showComplete()
            }

            // setList runs even when the list is empty, so rows from an earlier query disappear.
            adapter?.setList(formSubList)
            if (ll_batch_view.visibility == View.VISIBLE) {
                // Unchecking select-all fires its listener, which calls choiceCancel and resets
                // the chosen count for the new page 1.
                cb_batch_all?.isChecked = false
            }
        } else {
            // An empty later page shows the empty state and returns early, leaving pn and the
            // no-more-data flag unchanged.
            if (formSubList.isEmpty()) {
                showEmpty(R.string.loading_no_data)
                return
            }
            source.list?.let {
                dataList!!.addAll(it as List<HashMap<String, Any?>>)
            }
            adapter?.addData(formSubList)
        }

        // With ps 10, a page of 7 rows ends paging. A full page of exactly 10 keeps load-more
        // enabled, even if the next page then comes back empty.
        if (formSubList.size < ps) {
            refreshLayout.setNoMoreData(true)
        } else {
            refreshLayout.setNoMoreData(false)
        }

        // For example, after page 1 arrives pn becomes 2, so the next load-more or getSource
        // without a reset asks for page 2.
        pn++
    }

    /**
     * Overload for a single-record result. It opens HandheldDetailActivity with the menu title,
     * the template and that record map.
     */
    override fun showSourceSuccess(source: HashMap<String, Any?>) {
        val intent = Intent(requireActivity(), HandheldDetailActivity::class.java)
        intent.putExtra("title", authorityMenu.title)
        intent.putExtra("template", template)
        intent.putExtra("dataMap", source)
        startActivity(intent)
    }

    override fun showSourceFail(type: Int) {
        //处理refresh停止动画
        if (refreshLayout.isRefreshing) {
            refreshLayout.finishRefresh(100)
        }
        if (refreshLayout.isLoading) {
            refreshLayout.finishLoadMore(100)
        }

        // Type 1 shows the no-data message, and any other type shows the general error. Both retry
        // buttons re-request data with the current pn.
        if (type == 1) {
            showError(R.string.loading_no_data, View.OnClickListener {
                showLoading()
                mPresenter?.getSource()
            })
        } else {
            showError(R.string.loading_error, View.OnClickListener {
                showLoading()
                mPresenter?.getSource()
            })
        }
    }

    override fun showBtnInterfaceFail() {

    }

    override fun showBtnInterfaceSuccess() {
        // After a button's server call succeeds, the list is reloaded from page 1 under the
        // full-screen loading state.
        pn = 1
        showLoading()
        mPresenter?.getSource()
    }

    override fun getTypes(): Int {
        return types
    }

    override fun getdataLists(): List<FormSub> {
        return dataListss
    }

    private fun isShowBatch(): Boolean {
        // Batch mode is defined by the batch bar's visibility. Row taps, text filters and advanced
        // queries all check this and do nothing while it is showing.
        return ll_batch_view.visibility == View.VISIBLE
    }

    override fun onPause() {
        super.onPause()
        isVisible = false
    }

    override fun onResume() {
        super.onResume()
        // On every resume the rows are cleared and autoRefresh starts a pull-to-refresh, whose
        // listener calls refresh. Returning from any screen therefore reloads page 1.
        adapter?.setList(null)
        refreshLayout.autoRefresh()

        // isVisible gates onEvent, so button events that arrive while this fragment is paused are
        // ignored.
        isVisible = true
    }

    /**
     * 按钮点击
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: EventBean<HashMap<String, Any?>>) {
        // The event map must hold a Menu under "menu" and the chosen adapter positions under
        // "positionList". With no positions, only a toast is shown.
        if (data.code == "event_menu_btn_click") {
            if (isVisible == true) {
                val map = data.data!!
                val menu = map["menu"] as Menu
                val positionList = map["positionList"] as MutableList<Int>?
                if (positionList.isNullOrEmpty()) {
                    ToastUtil.showShort("至少选择一条")
                    return
                }
                // A non-empty tips text means the action first needs confirmation in a dialog; an
                // empty or null text runs the button at once.
                val isShowTips = MenuHelper.isShowTipsDialog(menu)
                if(isShowTips.isNullOrEmpty()) {
                    btnClick(menu, positionList)
                }else {
                    QMUIDialog.MessageDialogBuilder(activity)
                        .setTitle("提示")
                        .setMessage(isShowTips)
                        .addAction("取消") { dialog, index ->
                            dialog.dismiss()
                        }
                        .addAction("确认") { dialog, index ->
                            dialog.dismiss()
                            btnClick(menu, positionList)
                        }
                        .show()
                }
            }
        }
    }

    /**
     * 搜索输入车牌号
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventPlate(data: EventBean<String>) {
        // The plate event sets filterText and calls getSource1, without resetting pn or changing
        // types.
        if (data.code == "event_manual_plate") {
            filterText = data.data
            mPresenter?.getSource1()
        }
    }


    @SuppressLint("CheckResult")
    private fun btnClick(t: Menu, positionList: List<Int>) {
        // The tapped menu is kept in the menu field, because later asynchronous steps (the NFC
        // result, exportAssay, the card binding URL and the detail screens) read it after this
        // method returns.
        menu = t
        // makeup posts the first selected row's numpCode to the queue endpoint. If the answer has
        // a registry, every tab whose buttonCode equals the registry's busiType opens
        // NewDocumentActivity for that row. rxLifeScope ties the call to the fragment's lifecycle,
        // and onStart and onFinally show and hide the loading dialog.
        if(t.buttonCode == "makeup") {//排队呼叫
            rxLifeScope.launch({
                val map = HashMap<String, Any?>()
                map["prefix_call"] = dataList!![positionList[0]]["numpCode"]
                map["add_call"] = dataList!![positionList[0]]["numpCode"]
                val res = RxBaseHttp.postJson("/api/flow/inf/queue")
                    .addHeader("login_type","APP")
                    .add("entitysub", map)
                    .toBaseResponse<HashMap<String, Any?>>()
                    .await()
                if (res["registry"] == null) {
                    ToastUtil.showLong("没有可叫号车辆！")
                    return@launch
                }
                template!!.tabList?.forEach {
                    if (it.buttonCode == (res["registry"] as HashMap<String, Any?>)["busiType"]) {
                        val intent = Intent(requireActivity(), NewDocumentActivity::class.java)
                        intent.putExtra("menu", it)
                        intent.putExtra("id", template!! .listSubList!![0].id)
                        intent.putExtra("dataMap", dataList!![positionList[0]])
                        startActivity(intent)
                    }
                }
            },{
                it.printStackTrace()
                ToastUtil.showLong(it.message)
            }, onStart = {
                showLoadingDialog(getStringXml(R.string.loading), false)
            }, onFinally = {
                hideLoadingDialog()
            })
        } else if (t.buttonCode == "mulInit" || t.buttonCode == "returnToLevel") {
            // The reason dialog cannot be dismissed by back or outside taps. An empty reason keeps
            // it open with a toast, and a non-empty one sends the ids of every selected row
            // together with the remark.
            val builder = QMUIDialog.EditTextDialogBuilder(requireActivity())
            builder.setTitle("原因说明")
                .setPlaceholder("请输入原因说明")
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .addAction("取消") { dialog, index ->
                    dialog.dismiss()
                    SoftKeyboardUtil.hideSoftInput(requireActivity())
                }
                .addAction("确定") { dialog, index ->
                    val remark = builder.editText.text.toString()
                    if (remark.isNotEmpty()) {
                        dialog.dismiss()
                        val ids: MutableList<Any?> = mutableListOf()
                        positionList.forEach { i ->
                            ids.add(dataList!![i]["id"])
                        }

                        val map: HashMap<String, Any?> = HashMap()
                        map["ids"] = ids
                        map["remark"] = remark

                        val btnInfo: BtnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
                        if(btnInfo.parameter != null) {
                            // putAll runs after ids and remark are set, so a configured parameter
                            // with the same key replaces them.
                            map.putAll(btnInfo.parameter?:HashMap())
                        }

                        mPresenter?.btnInterface(
                            UrlHelper.getBtnObservable(
                                btnInfo.method,
                                btnInfo.url,
                                map
                            )
                        )
                    } else {
                        ToastUtil.showShort("请输入原因说明")
                    }
                }
                .show()

        }else if(t.buttonCode == "inStore") {
            // FormSubActivity gets the first selected row's raw map and that row's formatted child
            // fields, along with an empty mainList. The cast relies on childList having been built
            // with mutableListOf in showSourceSuccess.
            val intent = Intent(activity, FormSubActivity::class.java)
            intent.putExtra("detailMenu",menu)
            intent.putExtra("mainTabMap", dataList?.get(positionList[0]))
            intent.putExtra("mainList", ArrayList<FormSub>())
            intent.putExtra("formSubList", (adapter?.data?.get(positionList[0]))?.childList as ArrayList<FormSub>)
            startActivity(intent)
        }else if(t.buttonCode == "outStore"){
            val intent = Intent(activity, FormSubActivity::class.java)
            intent.putExtra("detailMenu",menu)
            intent.putExtra("mainTabMap", dataList?.get(positionList[0]))
            intent.putExtra("mainList", ArrayList<FormSub>())
            intent.putExtra("formSubList", (adapter?.data?.get(positionList[0]))?.childList as ArrayList<FormSub>)
            startActivity(intent)
        } else if(t.buttonCode == "assayPrint") {
            val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
            // The printed value comes from the row column named by printCode, defaulting to
            // "sampleCode". Width and height default to 290 unless btnInfo gives a non-zero value;
            // for example, width 0 or null keeps 290.
            var printCode = "sampleCode"
            if(!btnInfo.printCode.isNullOrEmpty()) {
                printCode = btnInfo.printCode ?: ""
            }
            var width = 290
            if(btnInfo.width != null && btnInfo.width != 0) {
                width = btnInfo.width ?: 0
            }
            var height = 290
            if(btnInfo.height != null && btnInfo.height != 0) {
                height = btnInfo.height ?: 0
            }

            // Printing is attempted only when BrandUtil.isUnknown is true; otherwise a dialog
            // reports that printing is not supported.
            if(BrandUtil.isUnknown) {
                prints(
                    dataList!![positionList[0]][printCode].toString() ,
                    width ,
                    height,
                    btnInfo.barcodeTypes ,
                    dataList!![positionList[0]]["invName"].toString()
                )
            }else {
                QMUIDialog.MessageDialogBuilder(activity)
                    .setTitle("提示")
                    .setMessage("此设备不支持打印")
                    .addAction("取消") { dialog, index ->
                        dialog.dismiss()
                    }
                    .addAction(0, "确定", 0) { dialog, index ->
                        dialog.dismiss()
                    }
                    .create(R.style.QMUI_Dialog).show()
            }

        }  else if(t.buttonCode == "quantity"){
            // Same extras as the FormSubActivity cases, but sent to AdjustmentQuantityActivity.
            val intent = Intent(activity, AdjustmentQuantityActivity::class.java)
            intent.putExtra("detailMenu",menu)
            intent.putExtra("mainTabMap", dataList?.get(positionList[0]))
            intent.putExtra("mainList", ArrayList<FormSub>())
            intent.putExtra("formSubList", (adapter?.data?.get(positionList[0]))?.childList as ArrayList<FormSub>)
            startActivity(intent)
        }else if(t.buttonCode == "assignFactor"){
            // 指定工厂
            rxLifeScope.launch({
                // The factory list is fetched with default Limit and Search objects. A null or
                // empty list only shows a toast; otherwise the chooser is built for the first
                // selected row's id.
                val res = RxBaseHttp.postJson("/api/material/as-factory/list")
                    .addHeader("login_type", "APP")
                    .add("limit", Limit())
                    .add("search", arrayOf(Search()))
                    .toBaseResponse<BaseList<Factorys>>()
                    .await()
                if (null != res && !res.list.isNullOrEmpty()) {
                    showCheckableDialog(res.list!!, dataList!![positionList[0]]["id"].toString())
                } else {
                    ToastUtil.showShort("暂无数据")
                }
            },{
                it.printStackTrace()
            },onStart = { showLoadingDialog(getStringXml(R.string.loading), false) },
                onFinally = { hideLoadingDialog() })
        }else if(t.buttonCode == "adjustEntry"){
            val intent = Intent(activity, FormSubActivity::class.java)
            intent.putExtra("detailMenu",menu)
            intent.putExtra("mainTabMap", dataList?.get(positionList[0]))
            intent.putExtra("mainList", ArrayList<FormSub>())
            intent.putExtra("formSubList", (adapter?.data?.get(positionList[0]))?.childList as ArrayList<FormSub>)
            startActivity(intent)
        }else if(t.buttonCode == "signIn") {
            val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
            var dataMap: HashMap<String, Any?>? = dataList!![positionList[0]]
            // The sign-in body pairs the row's regCode with fixed entity values and deSuttleReal
            // 0. The BtnEvent only wraps the observable before it is handed to btnInterface.
            var map = hashMapOf<String, Any?>(
                "entity" to hashMapOf(
                    "no" to dataMap!!["regCode"],
                    "prefix" to "0101",
                    "from" to "app",
                    "type" to "reg_code"
                ),
                "entitysub" to hashMapOf(
                    "deSuttleReal" to 0
                )
            )
            val data = BtnEvent<Any?>()
            data.event = BtnEvent.BTN_EVENT_INTERFACE
            data.data = UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, map)
            mPresenter?.btnInterface(data.data as Observable<BaseResult<HashMap<String, Any?>>>)
        } else if (t.buttonCode == "recheckCreate") {
            val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
            // recheckCreate, like recheckCreateAgain below, sends the ids of all selected rows,
            // not only the first.
            val ids: MutableList<Any?> = mutableListOf()
            positionList.forEach { i ->
                ids.add(dataList!![i]["id"])
            }
            val map = HashMap<String, Any?>()
            map["ids"] = ids
            mPresenter?.btnInterface(
                UrlHelper.getBtnObservable(
                    btnInfo.method,
                    btnInfo.url,
                    map
                )
            )
        } else if (t.buttonCode == "recheckCreateAgain") {
            val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
            val ids: MutableList<Any?> = mutableListOf()
            positionList.forEach { i ->
                ids.add(dataList!![i]["id"])
            }
            val map = HashMap<String, Any?>()
            map["ids"] = ids
            mPresenter?.btnInterface(
                UrlHelper.getBtnObservable(
                    btnInfo.method,
                    btnInfo.url,
                    map
                )
            )
        }else if (t.buttonCode == "sendMesGroup") {
            val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
            val map = HashMap<String, Any?>()
            // Only the first selected row's id and code are sent.
            map["id"] = dataList!![positionList[0]]["id"]
            map["code"] = dataList!![positionList[0]]["code"]
            mPresenter?.btnInterface(
                UrlHelper.getBtnObservable(
                    btnInfo.method,
                    btnInfo.url,
                    map
                )
            )
        } else if (t.buttonCode == "ocrIdentify") {
            // The row id is remembered for the OCR upload path, and ocr makes compressPicture send
            // the photo there instead of posting a confirm image.
            ocrid = dataList!![positionList[0]]["id"].toString()
            ocr = true
            startCamera()
        }
        else if (t.buttonCode == "preview") {
            val intent = Intent(activity, PreviewsActivity::class.java)
            // The preview expects a PDF named after the row's weighNo in the public "download"
            // directory.
            intent.putExtra("fileName", "${dataList!![positionList[0]]["weighNo"].toString()}.pdf")
            intent.putExtra("filePath", Environment.getExternalStoragePublicDirectory("download").toString())
            startActivity(intent)
        } else if (t.buttonCode == "exportAssay") {
            // 导出
            XXPermissions.with(activity)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // menu here is the field btnClick set to this button before the permission
                        // prompt. The empty fail callback means an export failure shows nothing
                        // from this class.
                        val btnInfo = MenuHelper.getBtnInfo(menu?.buttonUrls)
                        val map = HashMap<String, Any?>()
                        map["id"] = dataList!![positionList[0]]["id"]
                        // The file is downloaded only once the server has exported it.
                        mPresenter?.btnInterface(UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, map), object : RequestCallback<BaseResult<HashMap<String, Any?>>>() {
                            override fun success(t: BaseResult<HashMap<String, Any?>>?) = ExportDownloadPermissionCallback(positionList, this@QueryListFragment).onGranted(permissions, all)

                            override fun fail(msg: String) {}
                        })
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        ToastUtil.showShort("存储权限未获取")
                    }
                })
        } else if (t.buttonCode == "certificate" || t.buttonCode == "photoInfo") {
            val map = HashMap<String, Any?>()
            val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)

            // btnInfo.fileId names which row column holds the file id, and btnInfo.type is passed
            // along unchanged to PhotoInfoActivity.
            map["fileId"] = dataList!![positionList[0]][btnInfo.fileId]
            map["type"] = btnInfo.type
            val intent = Intent(activity, PhotoInfoActivity::class.java)
            intent.putExtra("observable", map)
            intent.putExtra("btnInfo", btnInfo)
            startActivity(intent)
        } else if (t.buttonCode == "sa_reg_thd") {
            //通知送样
            val intent = Intent(activity, NoticeDeliveryActivity::class.java)
            intent.putExtra("dataMap", dataList!![positionList[0]])
            startActivity(intent)
        } else if (t.buttonCode == "addCard") {
            val map = dataList!![positionList[0]]
            // sendSampleid and sendSample make the NFC result bind the card through this menu's
            // URL instead of going to the presenter.
            sendSampleid = map["id"].toString()
            sendSample = true

            val intent = Intent(activity, HandheldNfcActivity::class.java)
            intent.putExtra("type", "cardStr")
            startActivityForResult(intent, REQUEST_NFC)
        } else {
            if (MenuHelper.isChangLineAndSign(t)) {
                // Change-line and sign menus open the handheld detail screen for the first
                // selected row with the tapped menu.
                val intent = Intent(activity, HandheldDetailActivity::class.java)
                intent.putExtra("title", title)
                intent.putExtra("template", template)
                intent.putExtra("menu", menu)
                intent.putExtra("dataMap", dataList!![positionList[0]])
                startActivity(intent)
            } else if (MenuHelper.isSampleCard(t)) {//送样领卡
                // The NFC result goes to the presenter, not to the card binding of an earlier
                // addCard.
                sendSample = false
                val intent = Intent(activity, HandheldNfcActivity::class.java)
                intent.putExtra("type", "cardStr")
                startActivityForResult(intent, REQUEST_NFC)
            } else {
                // The remaining buttons act on the raw maps of every selected row, in selection
                // order.
                val mapList: MutableList<HashMap<String, Any?>> = mutableListOf()
                positionList.forEach { i ->
                    mapList.add(dataList!![i])
                }

                if (t.buttonCode == "risePrice") {
                    // risePrice collects the selected rows' ids and opens PopCustomActivity for
                    // REQUEST_REFRESH. The early return skips getBtnEventData.
                    val ids: MutableList<String> = mutableListOf()
                    mapList.forEach {
                        ids.add(it["id"] as String)
                    }

                    val intent = Intent(activity, PopCustomActivity::class.java)
                    intent.putExtra("menu", t)
                    intent.putExtra("ids", ids as Serializable)
                    startActivityForResult(intent, REQUEST_REFRESH)
                    return
                }

                val data = MenuHelper.getBtnEventData(t, mapList)

                // The when has no else branch, so a null result or an event type not listed here
                // does nothing.
                when (data?.event) {
                    BtnEvent.BTN_EVENT_INTERFACE -> {
                        mPresenter?.btnInterface(data.data as Observable<BaseResult<HashMap<String, Any?>>>)
                    }
                    BtnEvent.BTN_EVENT_TWO_INTERFACE -> {
                        val map: HashMap<String, Observable<BaseResult<HashMap<String, Any?>>>> = data.data as HashMap<String, Observable<BaseResult<HashMap<String, Any?>>>>
                        // Two-step buttons run interface1 first and show its message in a confirm
                        // dialog; only the dialog's confirm button runs interface2.
                        mPresenter?.btnInterface(map["interface1"]!!, object : RequestCallback<BaseResult<HashMap<String, Any?>>>() {
                            override fun success(result: BaseResult<HashMap<String, Any?>>?) {
                                showMessagePositiveDialog(result?.msg, map)
                            }

                            override fun fail(msg: String) {

                            }
                        })
                    }
                    BtnEvent.BTN_EVENT_VIEW_IMG -> {
                        //展示图片
                        showImgView(data)
                    }
                    BtnEvent.BTN_EVENT_UPLOAD_IMG -> {
                        currentMenu = menu
                        currentData = data.data as HashMap<String, Any?>
                        // The photo is posted as a confirm image, not sent to the OCR of an
                        // earlier ocrIdentify.
                        ocr = false
                        // The upload request built after compression uses repeatedTimes in its
                        // regCode, for example "R1" with repeatedTimes 2 gives "R1-2". Without
                        // that key only a configuration dialog is shown.
                        if(!currentData!!.containsKey("repeatedTimes")) {
                            QMUIDialog.MessageDialogBuilder(requireActivity())
                                .setTitle("提示")
                                .setMessage("请配置模板的重复次数(repeatedTimes)字段")
                                .addAction("取消") { dialog, index ->
                                    dialog.dismiss()
                                }
                                .addAction(0,"我知道了",0) { dialog, index ->
                                    dialog.dismiss()
                                }
                                .create(R.style.QMUI_Dialog).show()
                        }else {
                            //相机弹出框
                            showSimpleBottomSheetList()
                        }
                    }
                    BtnEvent.BTN_EVENT_MODIFY -> {
                        val intent = Intent(activity, NewDocumentActivity::class.java)
                        // The new-document screen gets the id of the template's first list field,
                        // the tapped menu and the event's data map.
                        intent.putExtra("id", template!! .listSubList!![0].id)
                        intent.putExtra("menu", t)
                        intent.putExtra("dataMap", data.data as HashMap<String, Any?>)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Each factory is added as its own item. Choosing one dismisses the dialog and posts the row
     * id together with list[which]'s id and name to selectFactory.
     */
    private fun showCheckableDialog(list: List<Factorys>, id: String) {
        val builder = QMUIDialog.CheckableDialogBuilder(activity)
        builder.create(R.style.QMUI_Dialog).setTitle("请选择分配的工厂")
        for (i in list.indices) {
            builder.addItems(arrayOf(list[i].factoryName)) { dialog, which ->
                dialog.dismiss()
                rxLifeScope.launch({
                    RxBaseHttp.postJson("/api/frontend/selectFactory")
                        .add("ids", arrayOf(id))
                        .add("factoryId", list[which].id)
                        .add("factoryName", list[which].factoryName)
                        .toBaseResponse<Any>()
                        .await()
                    ToastUtil.showLong("分配成功")
                },{
                    it.printStackTrace()
                },onStart = { showLoadingDialog(getStringXml(R.string.loading), false) },
                    onFinally = { hideLoadingDialog() })

            }
        }
        builder.show()
    }

    /**
     * Chooses what the NFC result does: true binds the card for sendSampleid, and false passes it
     * to the presenter.
     */
    private var sendSample = false
    internal var sendSampleid: String? = null

    /**
     * Chooses where a compressed photo goes: true sends it to the OCR upload for ocrid, and false
     * posts it as a confirm image for currentData.
     */
    private var ocr = false
    private var ocrid: String? = null

    private fun showImgView(btnEvent: BtnEvent<*>) {
        // The event data is expected to hold an "interface" observable. Its result goes to an
        // ImageListPreviewCallback built from the same map and this fragment.
        val map = btnEvent.data as HashMap<Any?, Any?>
        mPresenter?.btnInterface(map["interface"]!! as Observable<BaseResult<HashMap<String, Any?>>>,
            ImageListPreviewCallback(map, this) as RequestCallback<BaseResult<HashMap<String, Any?>>>)
    }

    /**
     * 相机选择弹出框
     */
    private fun showSimpleBottomSheetList() {
        // The only entry, position 0, starts the camera. The added cancel button just closes the
        // sheet.
        val builder: QMUIBottomSheet.BottomListSheetBuilder = QMUIBottomSheet.BottomListSheetBuilder(activity)
        builder.setGravityCenter(true)
            .setAddCancelBtn(true)
            .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                dialog.dismiss()
                when (position) {
                    0 -> startCamera()
                }
            }
        builder.addItem("拍摄")
        builder.build().show()
    }

    /**
     * 跳转相机
     */
    var imageUri: Uri? = null
    private fun startCamera() {
        XXPermissions.with(activity)
            .permission(Permission.CAMERA)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                    // Each shot gets a new timestamped file under FileManager's image path, and
                    // the camera writes the full-size image there through imageUri.
                    imgPath = FileManager.getImagePath() + "/" + System.currentTimeMillis() + ".jpg"

                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    imageUri =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //通过FileProvider创建一个content类型的Uri(android 7.0需要这样的方法跨应用访问)
                            FileProvider.getUriForFile(activity!!, "com.ixterel.enterprises.fileProvider", File(imgPath))
                        } else {
                            Uri.fromFile(File(imgPath))
                        }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                    startActivityForResult(intent, REQUEST_CAMERA)
                }

                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                    ToastUtil.showShort("拍照权限未获取")
                }
            })
    }

    /**
     * 跳转相册
     */
    private fun startPhoto() {
        // Gallery picks come back as REQUEST_PHOTO, where the image is decoded and saved to a new
        // file before compression.
        val intent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type =
            "image/*"
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    /**
     * 相机回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled camera, gallery, detail or NFC screen leaves the
        // list and stored state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CAMERA -> {
                    compressPicture(imgPath)
                }
                REQUEST_PHOTO -> {
                    // The picked image is decoded from the content resolver and re-saved as a
                    // timestamped file, so compressPicture always works from a local path.
                    val uri = data!!.data
                    val bitmap = BitmapFactory.decodeStream(requireActivity().contentResolver.openInputStream(uri!!))

                    imgPath = FileManager.getImagePath() + "/" + System.currentTimeMillis() + ".jpg"
                    FileUtil.saveBitmap(bitmap, imgPath!!)
                    compressPicture(imgPath)
                }
                REQUEST_REFRESH -> {
                    // Reloads page 1 through getSource directly, so the stored template is kept
                    // and not fetched again.
                    showLoading()

                    pn = 1
                    mPresenter?.getSource()
                }
                REQUEST_NFC -> {
                    // The card string arrives in the "cardStr" extra. With sendSample set, it is
                    // posted to the button URL plus "/0101/" plus the row id; otherwise the
                    // presenter handles it together with the tapped menu.
                    val card = data?.getStringExtra("cardStr")
                    if (sendSample) {
                        rxLifeScope.launch({
                            val btnInfo = MenuHelper.getBtnInfo(menu?.buttonUrls)
                            RxBaseHttp.postJson(btnInfo.url + "/0101/" + sendSampleid)
                                .addHeader("login_type", "APP")
                                .add("cardStr", card)
                                .toBaseResponse<Any>()
                                .await()
                            ToastUtil.showLong("领卡成功")
                        },{
                            ToastUtil.showLong(it.message)
                        }, {
                            showLoadingDialog(getStringXml(R.string.loading), false)
                        }, {
                            hideLoadingDialog()
                        })
                    } else {
                        mPresenter?.handheldBtnSampleInterface(card, menu!!)
                    }
                }
            }
        }
    }

    /**
     * 图片压缩
     */
    private fun compressPicture(path: String?) {
        // Luban compresses the image and skips empty paths and GIF files. The compress listener
        // then routes the result according to the ocr flag.
        Luban.with(activity)
            .load(path)
            .filter { path ->
                !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif")) //过滤gif
            }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() { // 压缩开始前调用，可以在方法内启动 loading UI
                    showLoadingDialog(getStringXml(R.string.loading), false)
                }

                override fun onSuccess(file: File) { // 压缩成功后调用，返回压缩后的图片文件
                    // In OCR mode the compressed file goes to uploadCompressedPicture inside a
                    // lifecycle-bound coroutine that shows and hides the loading dialog.
                    if(ocr) {
                        rxLifeScope.launch({
                            uploadCompressedPicture(file)
                        }, {
                            it.printStackTrace()
                            ToastUtil.showShort("请求接口异常")
                        }, onStart = {
                            showLoadingDialog(getStringXml(R.string.loading), false)
                        }, onFinally = {
                            hideLoadingDialog()
                        })
                    } else {
                        // The confirm image is sent inline as a base64 data URI, keyed to the
                        // row's regCode with repeatedTimes appended, and posted through the saved
                        // menu's configured method and URL.
                        val map = HashMap<String, Any?>()
                        map["imgs"] = "data:image/jpeg;base64,${imageToBase64(file.absolutePath)}"
                        map["regCode"] = "${currentData?.get("regCode")}-${currentData?.get("repeatedTimes")}"
                        map["busiId"] = currentData?.get("regCode")
                        map["type"] = "CONFIRM"

                        val btnInfo: BtnInfo = MenuHelper.getBtnInfo(currentMenu?.buttonUrls)
                        mPresenter?.btnInterface(
                            UrlHelper.getBtnObservable(
                                btnInfo.method,
                                btnInfo.url,
                                map
                            )
                        )
                    }
                }

                // A compression error hides the loading dialog that onStart opened and toasts the
                // error message.
                override fun onError(e: Throwable?) { // 当压缩过程出现问题时调用
                    hideLoadingDialog()
                    ToastUtil.showLong(e?.message)
                }
            })
            .launch()
    }

    /**
     * 图片上传OCR
     */
    @SuppressLint("CheckResult")
    internal fun uploadImage(t: Any?, uri: Uri?, dbregs: DBRegistration?) {
        rxLifeScope.launch({
            // The multipart upload carries the row id in both the path and a form field, plus the
            // file read from uri.
            RxBaseHttp.postForm("/api/registry/tr-registry/upload/ocrPic/$ocrid")
                .add("id", ocrid)
                .addPart(context, "file", uri)
                .toBaseResponse<Any>().await()
        },{
            it.printStackTrace()
            ToastUtil.showShort("请求接口异常")
        }, onStart = {
            showLoadingDialog(getStringXml(R.string.loading), false)
        }, onFinally = {
            hideLoadingDialog()
        })
        // launch returns at once, so OcrActivity is started while the upload is still in progress,
        // not after it finishes.
        val intent = Intent(context, OcrActivity::class.java)
        intent.putExtra("dbreg", dbregs)
        intent.putExtra("id", ocrid)
        startActivity(intent)
    }

    /**
     * 将图片转换成Base64编码的字符串
     */
    private fun imageToBase64(path: String?): String? {
        // Returns null for an empty path or when reading fails. Otherwise the whole file is read
        // in one call into an array sized by available().
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var `is`: FileInputStream? = null
        var data: ByteArray? = null
        var result: String? = null
        try {
            `is` = FileInputStream(path)
            //创建一个字符流大小的数组。
            data = ByteArray(`is`.available())
            //写入数组
            `is`.read(data)
            //用默认的编码格式进行编码
            result = Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (null != `is`) {
                try {
                    `is`.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return result
    }

    /**
     * 带有确定按钮的Dialog
     */
    private fun showMessagePositiveDialog(
        content: String?,
        map: HashMap<String, Observable<BaseResult<HashMap<String, Any?>>>>
    ) {
        // Cancel only closes the dialog. Confirm runs the second interface of a two-step button.
        QMUIDialog.MessageDialogBuilder(activity)
            .setTitle("提示")
            .setMessage(content)
            .addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            .addAction(0, "确定", 0) { dialog, _ ->
                dialog.dismiss()
                mPresenter?.btnInterface(map["interface2"]!!)
            }.create(R.style.QMUI_Dialog).show()
    }

    override fun onCheckedChanged(isChecked: Boolean) {
        //统计数
        if (isChecked) {
            // Each row checkbox toggle moves the count by one, so the label always shows how many
            // rows are chosen.
            choiceNum++
            tv_choice_num.text = "$choiceNum" + "条"
        } else {
            choiceNum--
            tv_choice_num.text = "$choiceNum" + "条"
        }
    }
    override fun onQueryListChanged(dataLists: MutableList<FormSub>) {
        if (isShowBatch()) {
            return
        }
        // An advanced query drops the text-filter mode, replaces the query list the presenter
        // reads and restarts at page 1.
        types = 0
        pn = 1
        dataListss = dataLists
        if (!isDestroy) {
            mPresenter?.getSource()
        }
    }
    override fun onTextChanged(text: String) {
        if (isShowBatch()) {
            return
        }
        // Typing switches to text-filter mode and restarts at page 1 with the new text.
        types = 1
        pn = 1
        filterText = text
        if (!isDestroy) {
            mPresenter?.getSource()
        }
    }
    /**
     * 批量监听
     */
    override fun onBatchCheckedChanged(isChecked: Boolean) {
        // 执行批量
        if (isChecked) {
            // The activity's batch toggle shows or hides the batch bar and the row checkboxes.
            showBatchView()
        } else {
            hideBatchView()
        }
    }

    private fun showBatchView() {
        //统计数
        choiceNum = 0
        // Every call resets the count and puts the adapter in choice mode, even when the buttons
        // already exist.
        tv_choice_num.text = "$choiceNum" + "条"
        adapter?.setStartChoice(true)
        adapter?.notifyDataSetChanged()

        ll_batch_view.visibility = View.VISIBLE
        //批量按钮添加
        if (batch_form_buttons_view.childCount > 0) {
            // The batch buttons are built only once; later calls return after showing the bar.
            return
        }
        if (batchList == null) {
            batchList = MenuHelper.getMenuLocationList("batch", template?.menuList)
        }
        batch_form_buttons_view.visibility = View.VISIBLE
        batch_form_buttons_view.apply {
            // The buttons are laid out in two columns, and a tap routes the chosen menu to
            // batchBtnClick.
            setButtonType(1000)
            setNumColumns(2)
            setOnSelectedListener(object : OnSelectedListener<Menu> {
                override fun onSelected(t: Menu) {
                    batchBtnClick(t)
                }
            }).show(batchList)
        }
    }
    private fun hideBatchView() {
        ll_batch_view.visibility = View.GONE
        adapter?.setStartChoice(false)
        // Unchecking select-all fires its listener, which runs choiceCancel; when it is already
        // unchecked, choiceCancel is called directly, so every row ends up unchosen exactly once.
        if (cb_batch_all!!.isChecked) {
            cb_batch_all!!.isChecked = false
        } else {
            choiceCancel()
        }
    }
    private fun choiceAll() {
        // All loaded rows are chosen, including rows from later pages, so the count equals the
        // adapter size.
        choiceNum = adapter!!.data.size
        tv_choice_num.text = "$choiceNum" + "条"
        adapter?.data?.forEach {
            it.iChoice = true
        }
        adapter?.notifyDataSetChanged()
    }
    private fun choiceCancel() {
        choiceNum = 0
        tv_choice_num.text = "$choiceNum" + "条"
        adapter?.data?.forEach {
            it.iChoice = false
        }
        adapter?.notifyDataSetChanged()
    }
    private fun batchBtnClick(menu: Menu) {
        // The chosen rows' adapter positions double as dataList indexes for btnClick.
        val data = mutableListOf<Int>()
        val list: MutableList<FormSub> = adapter!!.data
        list.forEachIndexed { index, it ->
            if (it.iChoice) {
                data.add(index)
            }
        }

        val map = HashMap<String, Any?>()
        map["menu"] = menu
        map["positionList"] = data
        val eventBean = EventBean<HashMap<String, Any?>>()
        eventBean.code = "event_menu_btn_click"
        eventBean.data = map
        // The event is delivered by a direct call, not through EventBus, so the isVisible gate and
        // the tips dialog in onEvent still apply.
        onEvent(eventBean)
    }

    override fun onDestroyView() {
        // The flag is set before unregistering and before the views go away, so a queued polling
        // refresh and later query callbacks see it and skip the presenter.
        isDestroy = true
        EventBus.getDefault().unregister(this)

        super.onDestroyView()
    }

    /**
     * 打印样品编码
     */
    private fun prints(sampleCode: String?, width: Int,height: Int, barcodeTypes: String?, invName: String?) {
        if(!sampleCode.isNullOrEmpty()) {
            val pictureRes = false
            if(barcodeTypes.isNullOrEmpty()) {//没有配置二维码
                barcodeTypes
            }else if(barcodeTypes == "QRCode") {
                // 二维码
            }else if(barcodeTypes == "BarCode") {
                //条形码
            }
            // toByteArray uses UTF-8, so any character outside ASCII adds bytes. "AB12" is 4 bytes
            // for 4 characters and prints, while text with a Chinese character has more bytes than
            // characters and only shows a toast.
            if(sampleCode.toByteArray().size > sampleCode.length){
                ToastUtil.showShort("当前数据不能生成一维码")
            }else {
                // The loading dialog stays up until the print receiver gets a status broadcast.
                // The receiver listens on the filter returned by the activity's initScan.
                showLoadingDialog(getStringXml(R.string.loading_print), true)
                if (barcodeTypes == "QRCode") {
                    PrintUtils.printQRCode(1, width, height, sampleCode, true, 20, true)
                }else if(barcodeTypes == "BarCode") {//条形码
                    PrintUtils.printBarCode(1, width, height, sampleCode, pictureRes, 10, true)
                    PrintUtils.printText(20, 1, "${sampleCode}  ${invName}", false)
                }
                val filter = (activity as QueryListActivity).initScan()
                (activity as QueryListActivity).registerReceiver(getMessageBroadcastReceiver, filter)
            }
        }
    }

    private val getMessageBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing "message" extra reads as 0. Codes 0 and 1 hide the dialog and show their
            // toast, and any other code only hides it.
            val message = intent.getIntExtra("message", 0)
            when (message) {
                0 -> {
                    hideLoadingDialog()
                    Toast.makeText(context, "打印成功", Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    hideLoadingDialog()
                    Toast.makeText(context, "缺纸", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    hideLoadingDialog()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_query_list
    }
}
