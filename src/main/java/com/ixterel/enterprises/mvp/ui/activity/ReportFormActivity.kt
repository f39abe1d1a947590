/*
 * Shows a report page in an X5 web view and gives it a side drawer of filter rows that change
 * which report is loaded. On start the activity either builds the page address at once from the
 * menu's URL path or asks the presenter for a template. showTemplateSuccess then turns the
 * template into rows, keeps a snapshot for reset and asks the presenter to load the report.
 * showSourceSuccess receives a page address, fetches the report width to size the web view, and
 * loads the page with auth headers. popPosition and popView are set before each combo search, so
 * the popup's selection and dismiss callbacks write to that row; the presenter reads rows back
 * through getDataList.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.google.gson.Gson
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.parser.StringResponseParser
import com.ixterel.enterprises.common.util.SoftKeyboardUtil
import com.ixterel.enterprises.common.widget.X5WebView
import com.ixterel.enterprises.mvp.contract.ReportFormContract
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Report
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.model.entity.Value
import com.ixterel.enterprises.mvp.presenter.ReportFormPresenter
import com.ixterel.enterprises.mvp.ui.adapter.ReportFormAdapter
import com.ixterel.enterprises.mvp.ui.dialog.FilterPopupWindow
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_report_form.*

import me.jessyan.retrofiturlmanager.RetrofitUrlManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 描述　：报表
 */
class ReportFormActivity : BaseActivity<ReportFormPresenter>(), ReportFormContract.IReportFormView, StatusAction {
    /**
     * Filter rows. This is assigned only in showTemplateSuccess, so reset, confirm and getDataList
     * need a template to have loaded first; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataList: MutableList<FormSub>
    /**
     * Copies of the rows as first loaded, with date defaults already normalised; btn_reset
     * rebuilds dataList from these.
     */
    private var dataListCopy = mutableListOf<FormSub>()
    private var filterPopupWindow: FilterPopupWindow? = null
    /**
     * Row index and EditText that the combo popup is working on. They are set before every
     * searchCombox call so the popup callbacks update the matching row.
     */
    private var popPosition = 0
    private var popView: EditText? = null
    /**
     * Report width in pixels. It stays 0 until the width request succeeds, and while it is 0
     * setWebViewWidth uses the screen width.
     */
    private var formWidth = 0F
    /**
     * Created on the first loadHtml call and reused for every later load.
     */
    private var mWebView: X5WebView? = null
    private lateinit var adapter: ReportFormAdapter
    private lateinit var template: Template
    private lateinit var authorityMenu: AuthorityMenu

    override fun getStatusLayout(): BaseStatusLayout = statusLayout

    override fun getLayoutId(): Int {
        return R.layout.activity_report_form
    }

    override fun getBundleExtras(extras: Bundle?) {
        // Throws a NullPointerException if the extras or the "data" parcelable are missing.
        authorityMenu = extras?.getParcelable("data")!!
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        // Registered here and unregistered in onDestroy; onEvent receives combo-search requests
        // through the bus.
        EventBus.getDefault().register(this)
        tv_title.text = authorityMenu.title

        //客户统计报表和供应商统计报表
        if (authorityMenu.urlPath?.contains("cgtjbb") == true || authorityMenu.urlPath?.contains("xstjbb") == true) {
            // For these two paths the page address is the base URL plus "api/report/data/plate/"
            // plus the last "/" segment, so "x/y/z" ends in "z". No template is loaded, so the
            // drawer and its button are hidden.
            val splits = authorityMenu.urlPath!!.split("/")
            showSourceSuccess(
                RetrofitUrlManager.getInstance().fetchDomain("baseURL").toString() + "api/report/data/plate/" + splits[splits.size - 1]
            )
            iv_more.visibility = View.GONE
            rl_drawer.visibility = View.GONE
        } else {
            // Other reports wait for the template; the report page itself loads only after
            // showTemplateSuccess.
            showLoading()
            mPresenter?.getTemplate()
        }

        adapter = ReportFormAdapter()
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(mActivity)

        // Applies the orientation-specific layout once at start, because the system calls
        // onConfigurationChanged only when the configuration changes.
        onConfigurationChanged(resources.configuration)
    }

    override fun initClick() {
        iv_back.setOnClickListener { finish() }
        iv_more.setOnClickListener { drawer_layout.openDrawer(Gravity.RIGHT) }
        btn_reset.setOnClickListener {
            // Reset refills dataList from fresh copies of the snapshot, so later edits to the
            // restored rows leave the snapshot as it is.
            dataList.clear()
            dataList.addAll(dataListCopy.map { it.copy() })
            adapter.setList(dataList)
        }

        btn_confirm.setOnClickListener {
            // Confirm closes the drawer and reloads the report through the presenter, which reads
            // the edited rows via getDataList.
            drawer_layout.closeDrawer(rl_drawer)
            mPresenter?.getSource()
        }

        drawer_layout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // As soon as the drawer moves, any open combo popup and the soft keyboard are
                // dismissed so neither is left floating over the closing drawer.
                filterPopupWindow?.apply {
                    if (this.isShowing) {
                        this.dismiss()
                    }
                }
                SoftKeyboardUtil.hideSoftInput(mActivity!!)
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        // Only these child views raise item-child clicks. Type 1 opens the range start picker and
        // type 2 opens the range end picker.
        adapter.addChildClickViewIds(R.id.et_common_value, R.id.tv_area, R.id.tv_search, R.id.tv_delete)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_area -> itemClick(position)
                R.id.tv_search -> showDateTimePickerView(position, 1)
                R.id.tv_delete -> showDateTimePickerView(position, 2)
                R.id.et_common_value -> {
                    popView = view as EditText
                    val formSub = adapter.data[position]
                    popPosition = position
                    // Only combo rows start a search. Tapping the field while the popup is open
                    // closes the popup instead of searching again.
                    if (formSub.searchType == "comboxSingle" ||
                        formSub.searchType == "comboxMultiline"
                    ) {
                        if (filterPopupWindow?.isShowing == true) {
                            filterPopupWindow?.dismiss()
                        } else {
                            val s = popView!!.text.toString()
                            mPresenter?.searchCombox(s, adapter.data[position].fieldId)
                        }
                    }
                }
            }
        }

        //拦截recyclerView滑动事件
        recyclerview.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            // While the popup is showing, any touch on the list dismisses it and is consumed, so
            // that gesture neither scrolls the list nor reaches a row.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (filterPopupWindow?.isShowing == true) {
                    filterPopupWindow?.dismiss()
                    return true
                } else {
                    return false
                }
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })
    }

    override fun createPresenter(): ReportFormPresenter {
        return ReportFormPresenter()
    }

    /**
     * These getters let the presenter read the menu, template and current rows when it builds its
     * requests.
     */
    override fun getAuthorityMenu(): AuthorityMenu {
        return authorityMenu
    }

    override fun getTemplate(): Template {
        return template
    }

    override fun getDataList(): MutableList<FormSub> {
        return dataList
    }

    override fun showTemplateSuccess(formSubList: MutableList<FormSub>?) {
        // A null or empty template shows the empty state, and dataList stays uninitialised.
        if (formSubList.isNullOrEmpty()) {
            showEmpty(R.string.loading_no_template_data)
            return
        }

        dataList = formSubList
        // Date-type defaults are normalised by TemplateHelper and copied into submitValue. Date
        // rows with an empty default keep whatever submitValue they came with, and every other
        // type submits its default unchanged.
        dataList.forEach {
            if (it.searchType == "datePicker" || it.searchType == "datePickerRange" ||
                it.searchType == "dateTimePicker" || it.searchType == "dateTimePickerRange"
            ) {
                if (!it.defaultValue.isNullOrEmpty()) {
                    it.defaultValue = TemplateHelper.getDefaultDate(it.searchType, it.defaultValue)
                    it.submitValue = it.defaultValue
                }
            } else {
                it.submitValue = it.defaultValue
            }
        }
        // The snapshot is taken after normalisation, so reset returns rows to the normalised
        // defaults.
        dataListCopy.addAll(dataList.map { it.copy() })
        adapter.setList(dataList)

        mPresenter?.getSource()
    }

    override fun showTemplateFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getTemplate()
        }
    }

    override fun showSourceSuccess(html: String) {
        // rxLifeScope ties the request to the activity lifecycle. The second lambda handles any
        // failure in the block, such as a network error or a URL path with no "=".
        rxLifeScope.launch({
            val s =
                RxBaseHttp
                    .get("/api/easy/report/view/width/" + authorityMenu.urlPath!!.split("=")[1])
                    .addHeader("login_type", "APP")
                    .toParser(object : StringResponseParser<String>() {})
                    .await()
            showComplete()

            val report = Gson().fromJson(s, Report::class.java)
            if (!report.width.isNullOrEmpty()) {
                // The width string is scaled by 10 × 0.6 and treated as millimetres. For example,
                // "100" gives 600 mm, which at an xdpi of 420 is 600 × 420 / 25.4 ≈ 9921 px.
                formWidth = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_MM, (report.width!!.toFloat() * 10 * 0.6).toFloat(), resources.displayMetrics
                )
                //刷新宽度
                setWebViewWidth()
            }
            loadHtml(html)
        }, {
            // If the width request fails, the page still loads at the current width.
            showComplete()
            loadHtml(html)
        })
    }

    override fun showSourceFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getSource()
        }
    }

    private fun loadHtml(html: String) {
        // These headers go with the page request so the server can identify the signed-in user and
        // the client type.
        val headerMap = HashMap<String, String>()
        headerMap["Authorization"] = "Bearer" + UserManager.getInstance().user.access_token
        headerMap["Content-Type"] = "application/json"
        headerMap["device-type"] = "Android"
        // The existing view is reused. On the first load, TBS settings are applied, a view is
        // created with the application context and added to fill webview_parent.
        if (mWebView != null) {
            mWebView?.loadUrl(html, headerMap)
        } else {
            //X5秒开内核优化设置
            val map = HashMap<String, Any>()
            map["use_speedy_classloader"] = true
            map["use_dexloader_service"] = true
            QbSdk.initTbsSettings(map)

            mWebView = X5WebView(applicationContext, null)
            webview_parent.addView(mWebView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            mWebView?.loadUrl(html, headerMap)
        }

        progressBar.show()
        progressBar.setColor(ContextCompat.getColor(mActivity, R.color.color_main))
        // The client is set again on every load. The progress bar hides once progress reaches 100.
        mWebView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress >= 100) {
                    progressBar.visibility = View.GONE
                }
                progressBar.setWebProgress(newProgress)
            }
        }
    }

    override fun showSearchComboxSuccess(valueList: MutableList<Value>?) {
        // If the popup is already open, only its list is refreshed. Otherwise a new popup is
        // anchored below popView, shifted 6dp left and up.
        if (filterPopupWindow?.isShowing == true) {
            filterPopupWindow!!.setValueList(valueList)
        } else {
            filterPopupWindow = FilterPopupWindow(mActivity!!)
            filterPopupWindow!!.setValueList(valueList)
            filterPopupWindow!!.showAsDropDown(
                popView,
                -resources.getDimensionPixelSize(R.dimen.dp_6),
                -resources.getDimensionPixelSize(R.dimen.dp_6),
                Gravity.BOTTOM
            )

            // Refreshes the row on dismiss so the chosen title shows in the field, then gives
            // focus back to the field.
            filterPopupWindow!!.setOnDismissListener {
                adapter.notifyItemChanged(popPosition)
                popView?.requestFocus()
            }

            filterPopupWindow!!.setOnListener(object : FilterPopupWindow.OnListener {
                override fun onSelected(value: Value) {
                    // The row shows the value's title but submits its code.
                    dataList[popPosition].defaultValue = value.title
                    dataList[popPosition].submitValue = value.code
                }
            })
        }
    }

    /**
     * Delivered on the main thread. The map must hold an Int under "position" and an EditText
     * under "popView", otherwise the casts throw a ClassCastException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: EventBean<HashMap<String, Any>>) {
        if (data.code == "event_search_combox") {
            val map = data.data
            val position = map["position"] as Int
            popView = map["popView"] as EditText
            popPosition = position
            mPresenter?.searchCombox(popView?.text.toString(), adapter.data[position].fieldId)
        }
    }


    private fun itemClick(position: Int) {
        // Only single date and date-time rows open a picker here; taps on other row types do
        // nothing.
        val searchType = adapter.data[position].searchType
        if (searchType == "datePicker" || searchType == "dateTimePicker") {
            showDatePickerView(position)
        }
    }

    /**
     * 日期选择
     */
    private fun showDatePickerView(position: Int) {
        val formSub = adapter.data[position]
        val selectedDate = Calendar.getInstance()
        //时间选择器
        var simpleDateFormat = "yyyy-MM-dd HH:mm:ss"
        // The flags choose which columns the picker shows, in the order year, month, day, hour,
        // minute, second. Date-only rows hide the three time columns.
        var booleanArray = booleanArrayOf(true, true, true, true, true, true)
        if (formSub.searchType == "datePicker") {
            simpleDateFormat = "yyyy-MM-dd"
            booleanArray = booleanArrayOf(true, true, true, false, false, false)
        }

        if (!formSub.defaultValue.isNullOrEmpty()) {
            // The stored default must match the chosen pattern, or parse throws a ParseException.
            // Without a default, the picker opens at the current time.
            val date = SimpleDateFormat(simpleDateFormat, Locale.CHINA).parse(formSub.defaultValue!!)
            selectedDate.time = date!!
        }

        // The picked date is formatted with the same pattern and written to both the display value
        // and the submit value.
        val pvTime = TimePickerBuilder(mActivity) { date, v ->
            val format = SimpleDateFormat(simpleDateFormat, Locale.CHINA).format(date)
            formSub.defaultValue = format
            formSub.submitValue = format
            adapter.notifyItemChanged(position)
        }
            .setLineSpacingMultiplier(2.5f)
            .setCancelColor(ContextCompat.getColor(mActivity!!, R.color.color_333333))
            .setSubmitColor(ContextCompat.getColor(mActivity!!, R.color.color_333333))
            .setTitleBgColor(ContextCompat.getColor(mActivity!!, R.color.color_white))
            .setSubCalSize(14)
            .setContentTextSize(15)
            .setDate(selectedDate)
            .setItemVisibleCount(7)
            .setBgColor(Color.WHITE)
            .setType(booleanArray)
            .build()

        pvTime.show()
    }

    /**
     * 日期选择
     */
    private fun showDateTimePickerView(position: Int, type: Int) {
        val formSub = adapter.data[position]
        val selectedDate = Calendar.getInstance()
        //时间选择器
        val simpleDateFormat: String
        val booleanArray: BooleanArray
        // Only datePickerRange is date-only; every other range type uses the full date-time
        // pattern and columns.
        if (formSub.searchType == "datePickerRange") {
            simpleDateFormat = "yyyy-MM-dd"
            booleanArray = booleanArrayOf(true, true, true, false, false, false)
        } else {
            simpleDateFormat = "yyyy-MM-dd HH:mm:ss"
            booleanArray = booleanArrayOf(true, true, true, true, true, true)
        }
        if (!formSub.defaultValue.isNullOrEmpty()) {
            val dateTime: String?
            val split = formSub.defaultValue!!.split(",")
            // Range values are stored as "start,end". Type 1 edits the start and type 2 edits the
            // end. A value with only a start opens the end picker at that start.
            dateTime = if (type == 1) {
                split[0]
            } else {
                split.getOrElse(1) { split[0] }
            }
            // The chosen half of the range must match the pattern, or parse throws a
            // ParseException.
            val date = SimpleDateFormat(simpleDateFormat, Locale.CHINA).parse(dateTime)
            selectedDate.time = date!!
        }

        val pvTime = TimePickerBuilder(mActivity) { date, v ->
            val format = SimpleDateFormat(simpleDateFormat, Locale.CHINA).format(date)
            // With no stored value, the first pick becomes the whole value with no comma. With
            // "A,B", choosing the end gives "A,<picked>"; with "A", choosing the start gives
            // "<picked>".
            if (!formSub.defaultValue.isNullOrEmpty()) {
                val split = formSub.defaultValue!!.split(",")
                if (type == 1) {
                    formSub.defaultValue = split.getOrNull(1)?.let { format + "," + it } ?: format
                } else {
                    formSub.defaultValue = split[0] + "," + format
                }
            } else {
                formSub.defaultValue = format
            }
            // The submitted range string always mirrors the displayed one.
            formSub.submitValue = formSub.defaultValue
            adapter.notifyItemChanged(position)
        }
            .setLineSpacingMultiplier(2.5f)
            .setCancelColor(ContextCompat.getColor(mActivity!!, R.color.color_333333))
            .setSubmitColor(ContextCompat.getColor(mActivity!!, R.color.color_333333))
            .setTitleBgColor(ContextCompat.getColor(mActivity!!, R.color.color_white))
            .setSubCalSize(14)
            .setContentTextSize(15)
            .setDate(selectedDate)
            .setItemVisibleCount(7)
            .setBgColor(Color.WHITE)
            .setType(booleanArray)
            .build()

        pvTime.show()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        // This also runs from initViewAndData with the current configuration.
        super.onConfigurationChanged(newConfig)

        // The width is reapplied first, because the screen width changes when the device rotates.
        setWebViewWidth()

        // In landscape the status-bar strip is a fixed 25dp, the top bar gets 30dp side padding,
        // and the web view is inset on the left by the status-bar height. In portrait the strip
        // matches the status-bar height and the web view has no inset.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fl_status_bar.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.dp_25)
            )
            top_bar.setPadding(resources.getDimensionPixelSize(R.dimen.dp_30), 0, resources.getDimensionPixelSize(R.dimen.dp_30), 0)
            webview_parent.setPadding(QMUIStatusBarHelper.getStatusbarHeight(mActivity!!), 0, 0, 0)
        } else {
            fl_status_bar.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(mActivity!!)
            )
            top_bar.setPadding(resources.getDimensionPixelSize(R.dimen.dp_15), 0, resources.getDimensionPixelSize(R.dimen.dp_15), 0)
            webview_parent.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * 设置WebView宽度
     */
    private fun setWebViewWidth() {
        //刷新宽度
        if (formWidth > Resources.getSystem().displayMetrics.widthPixels) {
            // A report wider than the screen, such as 9921 px on a 1080 px screen, gets its full
            // width so it can scroll sideways. Otherwise the parent gets new RelativeLayout params
            // at screen width.
            webview_parent.layoutParams.width = formWidth.toInt()
        } else {
            val layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams.width = Resources.getSystem().displayMetrics.widthPixels
            webview_parent.layoutParams = layoutParams
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the drawer view is visible, Back closes the drawer and returns without calling
        // super, so the activity stays open. In the direct-URL case rl_drawer is GONE, so Back
        // behaves as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && rl_drawer.visibility == View.VISIBLE) {
            drawer_layout.closeDrawer(rl_drawer)
            return false
        }
        return super.onKeyDown(keyCode, event)
    }



    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initViewAndData, so the bus stops delivering events to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

}
