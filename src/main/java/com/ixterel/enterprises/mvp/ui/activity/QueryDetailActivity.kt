/*
 * Shows one record as a read-only detail page built from a form template and the record's data,
 * and runs the template's detail buttons against that record. Loading is a chain of presenter
 * calls: template, then the participation access list, then the record source. At each step
 * menucode picks which request to make, and each failure offers a retry that repeats only the
 * failed step. When the source arrives, the template's fields are split into main-table header
 * fields and sub-table item fields, filled from the data maps, and handed to QueryDetailAdapter as
 * HEADER groups. Button presses pass through showTipsDialog and btnClick, which lead to interface
 * calls, the NFC handheld screen, the edit screen, an image preview, or a camera capture that is
 * compressed, base64-encoded and posted.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.Manifest
import android.content.ContentResolver
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cc.shinichi.library.ImagePreview
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.ixterel.enterprises.BuildConfig
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.manager.FileManager
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.FileUtil
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.mvp.contract.QueryDetailContract
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.BtnEvent
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.presenter.QueryDetailPresenter
import com.ixterel.enterprises.mvp.ui.adapter.QueryDetailAdapter
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import com.ixterel.enterprises.mvp.ui.widget.FormButtonsView
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.text.DecimalFormat
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * The contract getters near the end of the class expose the page template, incoming data map,
 * loaded template, participation list and built rows. Results come back through the show...Success
 * and show...Fail callbacks.
 */
class QueryDetailActivity : BaseActivity<QueryDetailPresenter>(), QueryDetailContract.IQueryDetailView, StatusAction {
    private lateinit var title: String
    private lateinit var menucode: String
    /**
     * Taken from the intent, not loaded. It supplies the detail-page button list and the id passed
     * to the edit screen, unlike template, which comes from the presenter.
     */
    private lateinit var onPageTemplate: Template
    private lateinit var adapter: QueryDetailAdapter
    /**
     * Received as an intent extra and only handed out through getDataMap; nothing in this class
     * reads or changes it.
     */
    private lateinit var dataMap: HashMap<String, Any>
    /**
     * Set only by showTemplateSuccess, and only when the template has fields. Both source
     * callbacks read it, so a source result must never arrive before a successful template result.
     */
    private lateinit var template: Template

    //主表
    private var mainTabName: String? = null
    /**
     * The main-table record row, filled by either source callback. showTipsDialog and btnClick
     * dereference it with !!, so buttons only work after a source has loaded it.
     */
    private var mainTabMap: HashMap<String, Any>? = null

    // 一对多的子表数据
    private var subTabMapList: List<HashMap<String, Any>>? = null

    //我参与的单据权限
    private lateinit var participateList: List<Access>

    /**
     * Remembered in btnClick so the NFC result, which arrives later in onActivityResult, knows
     * which menu started it.
     */
    private var clickedMenu: Menu? = null
    /**
     * Rows built by the map form of showSourceSuccess and returned by getdataLists. That callback
     * appends to this list and never clears it.
     */
    private val dataList = ArrayList<FormSub>()

    /**
     * Target file for a camera capture or a picked photo. It is set before the capture and read
     * again when the result comes back.
     */
    private var imgPath: String? = null

    /**
     * Set together with currentData when an upload-image button is pressed. Both are read when the
     * compressed picture is posted.
     */
    private var currentMenu: Menu? = null
    private var currentData: HashMap<String, Any>? = null

    override fun getStatusLayout(): BaseStatusLayout {
        return findViewById<StatusLayoutAct>(R.id.statusLayout)
    }

    /**
     * All four extras are required. The !! operators and the unchecked cast throw if any extra is
     * missing or has another type.
     */
    override fun getBundleExtras(extras: Bundle?) {
        title = extras!!.getString("title")!!
        menucode = extras.getString("menucode")!!
        onPageTemplate = extras.getParcelable("template")!!
        dataMap = extras.getSerializable("dataMap") as HashMap<String, Any>
    }

    override fun createPresenter(): QueryDetailPresenter? {
        return QueryDetailPresenter()
    }

    /**
     * The top bar shows title followed by the "details" suffix, and its back button finishes the
     * activity. The loading state stays up until the chain of callbacks ends in content, empty or
     * error.
     */
    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle(title + "详情")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { v: View? -> finish() }
        adapter = QueryDetailAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(mActivity)
        showLoading()
        // Two menucodes have their own template requests and every other code uses getTemplate.
        // The same three-way choice is repeated in the retry handler, and again for the source
        // request.
        if (menucode== "assay_adjustment") {
            mPresenter?.getTemplates()
        }else if(menucode== "assay_weigh_info"){
            mPresenter?.getTemplatess()
        } else {
            mPresenter?.getTemplate()
        }
    }

    override fun initClick() {
        // Only the clickPic child view is clickable. The image URL is the stored base URL (empty
        // if none is saved) plus a fixed path plus the field's defaultValue, shown as a
        // single-image preview.
        adapter.addChildClickViewIds(R.id.clickPic)
        adapter.setOnItemChildClickListener { helper: BaseQuickAdapter<*, *>, view: View, position: Int ->
            when (view.id) {
                R.id.clickPic -> {
                    val formSub = adapter.data[position] as FormSub
                    val url = SpUtil.get("sp_base_url", "") as String
                    ImagePreview.getInstance().setContext(mActivity).setEnableDragClose(true)
                            .setEnableUpDragClose(true).setShowCloseButton(true).setShowDownButton(false)
                            .setImage(url+"/api/sys-file-type/img/" + formSub.defaultValue).setIndex(0).start()
                }
            }
        }
    }

    /**
     * An empty template stops the chain at the empty state. Otherwise the template is kept and the
     * participation list is requested next.
     */
    override fun showTemplateSuccess(template: Template?) {
        if (template == null || template.formSubList.isNullOrEmpty()) {
            showEmpty(R.string.loading_no_template_data)
        } else {
            this.template = template
            mPresenter?.getParticipate()
        }
    }

    override fun showTemplateFail() {
        // The retry repeats the same menucode-dependent template request as initViewAndData.
        showError(R.string.loading_error) {
            showLoading()
            if (menucode== "assay_adjustment") {
                mPresenter?.getTemplates()
            } else if(menucode== "assay_weigh_info"){
                mPresenter?.getTemplatess()
            } else {
                mPresenter?.getTemplate()
            }
        }
    }

    /**
     * A null result becomes an empty list, so getParticipateList never returns an uninitialised
     * property. The source request then follows, chosen by menucode.
     */
    override fun showParticipateSuccess(participateList: List<Access>?) {
        if (participateList == null) {
            this.participateList = ArrayList()
        } else {
            this.participateList = participateList
        }
        if (menucode== "assay_adjustment") {
            mPresenter?.getSources()
        }else if(menucode== "assay_weigh_info"){
            mPresenter?.getSourcess()
        }else{
            mPresenter?.getSource()
        }

    }

    /**
     * Only the participation step is retried; the template already loaded is kept.
     */
    override fun showParticipateFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getParticipate()
        }
    }

    /**
     * Handles a source delivered as a list of rows. Placeholder replacement runs over every row,
     * but only the first row is used for the header and its sub-rows.
     */
    override fun showSourceSuccess(list: List<HashMap<String, Any>>?) {
        if (list.isNullOrEmpty()) {
            showEmpty(R.string.loading_source_error)
        } else {
            for (info in list) {
                // The server sends the literal text "currentCompanyName()" or "currentCompanyId()"
                // as a placeholder, and it is replaced with the logged-in user's current org. Each
                // field is checked, and the !! throws if the user has no current org.
                if (TextUtils.equals(info["deCompanyName"].toString(), "currentCompanyName()")) {
                    info["deCompanyName"] = UserManager.getInstance().user.currentOrgName!!
                }
                if (TextUtils.equals(info["deCompanyId"].toString(), "currentCompanyId()")) {
                    info["deCompanyId"] = UserManager.getInstance().user.currentOrg!!
                }
                if (TextUtils.equals(info["reCompanyName"].toString(), "currentCompanyName()")) {
                    info["reCompanyName"] = UserManager.getInstance().user.currentOrgName!!
                }
                if (TextUtils.equals(info["reCompanyId"].toString(), "currentCompanyId()")) {
                    info["reCompanyId"] = UserManager.getInstance().user.currentOrg!!
                }
            }

            // This local list shadows the dataList field, so the rows built here go to the adapter
            // but are not returned by getdataLists.
            val dataList = ArrayList<FormSub>()
            mainTabMap = list[0]
            // Sub rows sit under a fixed key inside the first row. A missing key gives null and no
            // item groups; a value that is not a list makes the cast throw.
            subTabMapList = list[0]["confirmWeighSubVoList"] as MutableList<HashMap<String, Any>>?

            val formHeaderList = ArrayList<FormSub>()
            val formItemList = ArrayList<FormSub>()
            // The main table is the customTable of the mcFlag entry with seq -1, and the last such
            // entry wins. With none, mainTabName stays null and only fields whose customTable is
            // null become header fields.
            template.mcFlag?.let { mcFlags ->
                for (mc in mcFlags) {
                    if (mc.seq == -1) {
                        mainTabName = mc.customTable
                    }
                }
            }
            template.formSubList?.let { formSubs ->
                for (its in formSubs) {
                    // Required selection fields with options show their first option's label. In
                    // this list form, submitValue is left unchanged.
                    if (its.formSubmitType == "SELECT" ||
                            its.formSubmitType == "SINGLE_ELECTION" ||
                            its.formSubmitType == "MULTIPLE_SELECTION") {
                        if (its.irequired && !its.options.isNullOrEmpty()) {//默认选择第一个
                            its.defaultValue = its.options!![0].label
                        }
                    }
                    // Date and time fields are converted by TemplateHelper.dateConversion, and the
                    // submitted value is set to the converted text.
                    if (its.formSubmitType == "DATA_BOX_TIM" ||
                            its.formSubmitType == "TIME_BOX_TIM") {
                        its.defaultValue = TemplateHelper.dateConversion(its.defaultValue)
                        its.submitValue = its.defaultValue
                    }
                    // Fields of the main table become header fields filled from mainTabMap. Every
                    // other field becomes an item field, filled once per sub row further down.
                    if (its.customTable == mainTabName) {
                        var value = TemplateHelper.getTransString(mainTabMap?.get(its.fieldName))
                        // An ENUM value is matched against each option's value, so the label is
                        // shown and the option value is submitted. With no match, both keep
                        // whatever they held before.
                        if (its.fieldType == "ENUM") {
                            its.options?.forEach { option ->
                                if (option.value == value) {
                                    its.defaultValue = option.label
                                    its.submitValue = option.value
                                }
                            }
                        } else if (its.cgValFormat != null && !value.isNullOrEmpty()){
                            // Throws if the value is not numeric; a missing one is shown as it is
                            // below. Example: "12.3" with format example "1.00" becomes "12.30".
                            // Only defaultValue is reformatted here; submitValue keeps whatever it
                            // held before.
                            val data = value.toDouble()
                            when{
                                its.cgValFormat?.valFormatExample.equals("1.0000") -> {
                                    value = DecimalFormat("0.0000").format(data)
                                }
                                its.cgValFormat?.valFormatExample.equals("1.000") -> {
                                    value = DecimalFormat("0.000").format(data)
                                }
                                its.cgValFormat?.valFormatExample.equals("1.00") -> {
                                    value = DecimalFormat("0.00").format(data)
                                }
                                its.cgValFormat?.valFormatExample.equals("1.0") -> {
                                    value = DecimalFormat("0.0").format(data)
                                }
                            }
                            its.defaultValue = value
                        } else {
                            its.defaultValue = value
                            its.submitValue = its.defaultValue
                        }
                        formHeaderList.add(its)
                    } else {
                        formItemList.add(its)
                    }
                }
            }

            // Group 0 is always a single HEADER box that holds every header field, even when that
            // list is empty.
            val box = FormSub()
            box.formSubmitType = "HEADER"
            box.childList.addAll(formHeaderList)
            dataList.add(box)
            // One HEADER group is added per sub row, but only if the template has any item fields.
            // The groups cannot be deleted (iHiddenDelete).
            if (formItemList.isNotEmpty()) {
                subTabMapList?.let { subTabMapList ->
                    for (map in subTabMapList) {
                        val item = FormSub()
                        item.formSubmitType = "HEADER"
                        item.iHiddenDelete = true
                        // The number is the count of groups already added. The header box is group
                        // 0, so with two sub rows the labels end in 1 and 2.
                        item.fieldExplain = getString(R.string.newDocumentActivity_detail) + dataList.size
                        for (obj in formItemList) {
                            val value = TemplateHelper.getTransString(map[obj.fieldName])
                            if (obj.fieldType == "ENUM") {
                                obj.options?.forEach { option ->
                                    if (option.value == value) {
                                        obj.defaultValue = option.label
                                        obj.submitValue = option.value
                                    }
                                }
                            } else {
                                obj.defaultValue = value
                                obj.submitValue = obj.defaultValue
                            }
                            // The same obj is rewritten for each sub row, so each group stores
                            // obj.copy() rather than obj itself.
                            item.childList.add(obj.copy())
                        }
                        dataList.add(item)
                    }
                }
            }
            // Buttons are set up before the rows are shown; initBottomBtn shows them only once,
            // even if a source callback runs again.
            initBottomBtn()
            showComplete()
            adapter.setList(dataList)
        }
    }

    /**
     * Handles a source delivered as one map. With a single mcFlag the whole map is the main-table
     * row. Otherwise the main row and the sub rows are looked up under each table's customTable
     * key.
     */
    override fun showSourceSuccess(source: HashMap<String, Any>) {
        template.mcFlag?.let { mcFlags ->
            for (mc in mcFlags) {
                if (mc.seq == -1) {
                    mainTabName = mc.customTable
                    mainTabMap = if (template.mcFlag?.size == 1){
                        source
                    }else{
                        source[mc.customTable] as HashMap<String, Any>?
                    }
                } else {
                    // Every entry whose seq is not -1 overwrites subTabMapList, so with several
                    // sub tables only the last one listed is shown.
                    subTabMapList = source[mc.customTable] as MutableList<HashMap<String, Any>>?
                }
            }
        }

        // Placeholder replacement is skipped for one BuildConfig.REPOSITORIES value. For all
        // others, mainTabMap must exist, and the !! throws if no seq -1 table gave one.
        if (BuildConfig.REPOSITORIES != "2023_hongyuanmeiye") {
            val mainTabMap = mainTabMap!!
            if (TextUtils.equals(mainTabMap["deCompanyName"].toString(), "currentCompanyName()")) {
                mainTabMap["deCompanyName"] = UserManager.getInstance().user.currentOrgName!!
            }
            if (TextUtils.equals(mainTabMap["deCompanyId"].toString(), "currentCompanyId()")) {
                mainTabMap["deCompanyId"] = UserManager.getInstance().user.currentOrg!!
            }
            if (TextUtils.equals(mainTabMap["reCompanyName"].toString(), "currentCompanyName()")) {
                mainTabMap["reCompanyName"] = UserManager.getInstance().user.currentOrgName!!
            }
            if (TextUtils.equals(mainTabMap["reCompanyId"].toString(), "currentCompanyId()")) {
                mainTabMap["reCompanyId"] = UserManager.getInstance().user.currentOrg!!
            }
        }

        val formHeaderList = ArrayList<FormSub>()
        val formItemList = ArrayList<FormSub>()
        template.formSubList?.let { formSubs ->
            for (its in formSubs) {
                if (its.formSubmitType == "SELECT" ||
                    its.formSubmitType == "SINGLE_ELECTION" ||
                    its.formSubmitType == "MULTIPLE_SELECTION"
                ) {
                    // Unlike the list form, this form also submits the first option's value.
                    if (its.irequired && !its.options.isNullOrEmpty()) {//默认选择第一个
                        its.defaultValue = its.options!![0].label
                        its.submitValue = its.options!![0].value
                    }
                }
                if (its.formSubmitType == "DATA_BOX_TIM" ||
                    its.formSubmitType == "TIME_BOX_TIM"
                ) {
                    its.defaultValue = TemplateHelper.dateConversion(its.defaultValue)
                    its.submitValue = its.defaultValue
                }
                if (its.customTable == mainTabName) {
                    var value = TemplateHelper.getTransString(mainTabMap?.get(its.fieldName))
                    if (its.fieldType == "ENUM") {
                        its.options?.forEach { option ->
                            if (option.value == value) {
                                its.defaultValue = option.label
                                its.submitValue = option.value
                            }
                        }
                    } else if (its.fieldType == "BOOLEAN") {
                        // "1" or "true" shows the yes text and anything else shows the no text. In
                        // the header only defaultValue changes, while the sub-row branch below
                        // also copies it into submitValue.
                        its.defaultValue = if (value == "1" || value == "true") "是" else "否"
                    } else if (its.cgValFormat != null && !value.isNullOrEmpty()) {
                        // Throws if the value is not numeric; a missing one is shown as it is
                        // below. Example: "12.3" with format example "1.00" becomes "12.30". Only
                        // defaultValue is reformatted here; submitValue keeps whatever it held
                        // before.
                        val data = value.toDouble()
                        when {
                            its.cgValFormat?.valFormatExample.equals("1.0000") -> {
                                value = DecimalFormat("0.0000").format(data)
                            }
                            its.cgValFormat?.valFormatExample.equals("1.000") -> {
                                value = DecimalFormat("0.000").format(data)
                            }
                            its.cgValFormat?.valFormatExample.equals("1.00") -> {
                                value = DecimalFormat("0.00").format(data)
                            }
                            its.cgValFormat?.valFormatExample.equals("1.0") -> {
                                value = DecimalFormat("0.0").format(data)
                            }
                        }
                        its.defaultValue = value
                    } else {
                        its.defaultValue = value
                        its.submitValue = its.defaultValue
                    }
                    formHeaderList.add(its)
                } else {
                    formItemList.add(its)
                }
            }
        }

        val box = FormSub()
        box.formSubmitType = "HEADER"
        box.childList.addAll(formHeaderList)
        // Appends to the dataList field. With a header and three sub rows, the field gains four
        // groups, labelled 1 to 3 after the header.
        dataList.add(box)
        if (formItemList.isNotEmpty()) {
            subTabMapList?.let { subTabMapList ->
                for (map in subTabMapList) {
                    val item = FormSub()
                    item.formSubmitType = "HEADER"
                    item.iHiddenDelete = true
                    item.fieldExplain = getString(R.string.newDocumentActivity_detail) + dataList.size
                    for (obj in formItemList) {
                        val value = TemplateHelper.getTransString(map[obj.fieldName])
                        if (obj.fieldType == "ENUM") {
                            obj.options?.forEach { option ->
                                if (option.value == value) {
                                    obj.defaultValue = option.label
                                    obj.submitValue = option.value
                                }
                            }

                        } else if (obj.fieldType == "BOOLEAN") {
                            obj.defaultValue = if (value == "1" || value == "true") "是" else "否"
                            obj.submitValue = obj.defaultValue
                        } else {
                            obj.defaultValue = value
                            obj.submitValue = obj.defaultValue
                        }
                        item.childList.add(obj.copy())
                    }
                    dataList.add(item)
                }
            }
        }
        initBottomBtn()
        showComplete()
        adapter.setList(dataList)
    }

    /**
     * The retry repeats only the menucode-dependent source request; the template and participation
     * list already loaded are kept.
     */
    override fun showSourceFail() {
        showError(R.string.loading_error) {
            showLoading()
            if (menucode== "assay_adjustment") {
                mPresenter?.getSources()
            } else if(menucode== "assay_weigh_info") {
                mPresenter?.getSourcess()
            } else {
                mPresenter?.getSource()
            }
        }
    }

    /**
     * Buttons placed at the "detail" location come from the intent template's menu list, not from
     * the loaded template. The visibility check binds them once, in three columns, and each
     * selection goes to showTipsDialog.
     */
    private fun initBottomBtn() {
        // 获取底部可见的按钮
        val list = MenuHelper.getMenuLocationList("detail", onPageTemplate.menuList)
        if (!list.isNullOrEmpty() && findViewById<FormButtonsView>(R.id.form_buttons_view).visibility != View.VISIBLE) {
            findViewById<FormButtonsView>(R.id.form_buttons_view).visibility = View.VISIBLE
            findViewById<FormButtonsView>(R.id.form_buttons_view).setButtonType(FormButtonsView.BUTTON_TYPE_DETAIL)
                    .setNumColumns(3).setOnSelectedListener(object : OnSelectedListener<Menu> {
                        override fun onSelected(t: Menu) {
                            showTipsDialog(t)
                        }
                    }).show(list)
        }
    }

    /**
     * Returns RESULT_OK to the screen that started this one and closes the detail page.
     */
    override fun showBtnInterfaceSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    override fun showBtnInterfaceFail() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_query_detail
    }

    /**
     * Before any button runs, the record's icheck value decides whether it counts as reviewed.
     * "1", "1.0" (a number stored as a Double prints this way) and "true" all mean reviewed.
     */
    private fun showTipsDialog(menu: Menu) {
        //表单在审核状态下
        var isCheck = false
        val mainTabMap = mainTabMap!!
        isCheck = when (mainTabMap["icheck"].toString()) {
            "1", "1.0", "true" -> {
                true
            }
            else -> {
                false
            }
        }
        // A reviewed record blocks update and delete menus with a toast and stops there. Any other
        // menu continues normally.
        if (isCheck) {
            // 已审核的单据不允许修改、删除
            if (MenuHelper.isUpdate(menu)) {
                ToastUtil.showShort("已审核的单据不允许修改")
                return
            } else if (MenuHelper.isDelete(menu)) {
                ToastUtil.showShort("已审核的单据不允许删除")
                return
            }
        }

        //提示内容
        val showTipsDialog: CharSequence? = MenuHelper.isShowTipsDialog(menu)
        // With no tip text the action runs at once. Otherwise a dialog with cancel and confirm
        // actions runs it only on confirm.
        if (showTipsDialog.isNullOrEmpty()) {
            btnClick(menu)
        } else {
            QMUIDialog.MessageDialogBuilder(mActivity)
                    .setTitle("提示")
                    .setMessage(showTipsDialog)
                    .addAction("取消") { dialog: QMUIDialog, _ ->
                        dialog.dismiss()
                    }
                    .addAction("确认") { dialog: QMUIDialog, _ ->
                        dialog.dismiss()
                        btnClick(menu)
                    }.show()
        }
    }

    /**
     * Turns a pressed menu into an action. Sample-card menus open the NFC handheld screen and
     * finish later in onActivityResult. All other menus go through MenuHelper.getBtnEventData,
     * which receives a one-element list holding mainTabMap.
     */
    private fun btnClick(menu: Menu) {
        clickedMenu = menu
        //采样信息，跳转手持机
        if (MenuHelper.isSampleCard(menu)) {
            val intent = Intent(mActivity, HandheldNfcActivity::class.java)
            intent.putExtra("type", "cardStr")
            startActivityForResult(intent, REQUEST_NFC)
            return
        }

        //参数处理
        var postInfo: List<HashMap<String, Any>> = ArrayList()
        postInfo += mainTabMap!!

        //按钮配置项
        val btnEventData = MenuHelper.getBtnEventData(menu, postInfo)
        // A null event, or an event type not listed here, does nothing.
        when (btnEventData?.event) {
            // The event data must map interface1 and interface2 to requests. The first request's
            // message is shown in a dialog, and only confirming it sends interface2. A failure of
            // the first request does nothing here.
            BtnEvent.BTN_EVENT_TWO_INTERFACE -> {
                val hashMap = btnEventData!!.data as HashMap<String, Observable<BaseResult<HashMap<String, Any>>>>
                mPresenter?.btnInterface(hashMap["interface1"]!!, object : RequestCallback<BaseResult<HashMap<String, Any>>>() {
                    override fun success(t: BaseResult<HashMap<String, Any>>?) {
                        //显示提示，并二次确认接口
                        showMessagePositiveDialog(t?.msg, hashMap)
                    }

                    override fun fail(msg: String) {
                    }
                })
            }
            BtnEvent.BTN_EVENT_INTERFACE -> {
                // The event data is itself the request; no callback is passed at this point.
                mPresenter?.btnInterface(btnEventData!!.data as Observable<BaseResult<HashMap<String, Any>>>)
            }
            BtnEvent.BTN_EVENT_MODIFY -> {// 跟进或新建
                val intent = Intent(mActivity, NewDocumentActivity::class.java)
                // The edit screen gets the id of the first listSubList entry, the menu, and the
                // event's data map. It throws if listSubList is null or empty, and is started
                // without waiting for a result.
                intent.putExtra("id", onPageTemplate.listSubList!![0].id)
                intent.putExtra("menu", menu)
                intent.putExtra("dataMap", btnEventData!!.data as HashMap<String, Any>)
                startActivity(intent)
            }
            // The menu and data are stored for the later upload. The data must contain
            // repeatedTimes; otherwise a dialog asks for that field to be configured in the
            // template, and no capture starts.
            BtnEvent.BTN_EVENT_UPLOAD_IMG -> {
                currentMenu = menu
                currentData = btnEventData!!.data as HashMap<String, Any>
                if (currentData == null || !currentData!!.containsKey("repeatedTimes")) {
                    //配置错误
                    QMUIDialog.MessageDialogBuilder(mActivity)
                            .setTitle("提示")
                            .setMessage("请配置模板的重复次数(repeatedTimes)字段")
                            .addAction("取消") { dialog: QMUIDialog, _ ->
                                dialog.dismiss()
                            }
                            .addAction(0, "我知道了", 0) { dialog1: QMUIDialog, _ -> dialog1.dismiss() }
                            .create(R.style.QMUI_Dialog).show()
                } else {
                    showSimpleBottomSheetList()
                }
            }
            BtnEvent.BTN_EVENT_VIEW_IMG -> {
                showImgView(btnEventData!!)
            }
        }
    }

    /**
     * 查看图片
     */
    private fun showImgView(btnEvent: BtnEvent<*>){
        // The event data supplies the request under "interface" and a URL prefix under "imgUrl".
        // The response data must hold fileList. An empty or missing list gives a "no images"
        // toast; otherwise the list is previewed from the first image.
        val hashMap = btnEvent.data as HashMap<*, *>
        mPresenter?.btnInterface(hashMap["interface"] as Observable<BaseResult<HashMap<String, Any>>>, object : RequestCallback<BaseResult<HashMap<String, Any>>>() {
            override fun success(t: BaseResult<HashMap<String, Any>>?) {
                val map = t?.data
                val imgUrlArrayList = map!!["fileList"] as MutableList<String>?
                if (imgUrlArrayList.isNullOrEmpty()){
                    ToastUtil.showLong("暂无图片")
                }else{
                    // Entries are prefixed in place with imgUrl, working from the start of the
                    // list. The loop stops at the first entry that contains "http", and entries
                    // after it are not changed.
                    for(i in 0..(imgUrlArrayList.size-1)){
                        if(imgUrlArrayList[i].contains("http")){
                            break
                        }else{//相对路径，拼接具体路径
                            imgUrlArrayList[i] = hashMap["imgUrl"].toString()+imgUrlArrayList[i]
                        }
                    }
                    val preview = ImagePreview.getInstance().setContext(mActivity).setEnableDragClose(true)
                        .setEnableUpDragClose(true).setShowCloseButton(true).setShowDownButton(false)
                    preview.setImageList(imgUrlArrayList).setIndex(0).start()
                }
            }

            override fun fail(msg: String) {

            }
        })
    }

    /**
     * 记录重复次数时 弹出拍照选择框
     */
    private fun showSimpleBottomSheetList() {
        // The sheet has one item plus a cancel button. Position 0, the shoot item, starts the
        // camera after the sheet is dismissed.
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder.setGravityCenter(true).setAddCancelBtn(true).setOnSheetItemClickListener { dialog: QMUIBottomSheet, _: View?, position: Int, _: String? ->
            dialog.dismiss()
            when (position) {
                0 -> {
                    startCamera()
                }
            }
        }
        builder.addItem("拍摄")
        builder.build().show()
    }

    /**
     * 调用系统相机,请求权限
     */
    private fun startCamera() {
        // The camera permission is requested first. Once granted, a timestamped jpg path under
        // FileManager's image path becomes the capture target.
        XXPermissions.with(mActivity)
                .permission(Manifest.permission.CAMERA)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        imgPath = FileManager.getImagePath() + "/" + System.currentTimeMillis() + ".jpg"
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    FileProvider.getUriForFile(mActivity, "com.ixterel.enterprises.fileProvider", File(imgPath!!)))
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath!!)))
                        }
                        startActivityForResult(intent, REQUEST_CAMERA)
                    }

                    // A denial only shows a toast; imgPath keeps its previous value.
                    override fun onDenied(permissions: MutableList<String>?, never: Boolean) {
                        ToastUtil.showShort("拍照权限未获取")
                    }
                })
    }

    /**
     * Opens the gallery picker for any image; the result comes back under REQUEST_PHOTO.
     */
    private fun startPhoto() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PHOTO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored, leaving clickedMenu, imgPath and currentData as
        // they were.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_NFC -> {
                    //采样卡号
                    val cardStr = data?.getStringExtra("cardStr")
                    // clickedMenu was set in btnClick just before the NFC screen was started.
                    mPresenter?.handheldBtnSampleInterface(cardStr, clickedMenu!!)
                }
                REQUEST_CAMERA -> {
                    compressPicture(imgPath)
                }
                REQUEST_PHOTO -> {
                    // The picked image is decoded and saved to a fresh timestamped jpg, so it
                    // follows the same compression and upload path as a camera shot.
                    val uri = data!!.data
                    val cr: ContentResolver = mActivity.getContentResolver()
                    val bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri!!))
                    imgPath = FileManager.getImagePath() + "/" + System.currentTimeMillis() + ".jpg"
                    FileUtil.saveBitmap(bitmap, imgPath!!)
                    compressPicture(imgPath)
                }
            }
        }
    }

    /**
     * 压缩图片
     */
    private fun compressPicture(path: String?) {
        // Compression skips empty paths and gif files. While it runs, a loading dialog that cannot
        // be cancelled is shown.
        Luban.with(mActivity).load(path)
                .filter { input -> !TextUtils.isEmpty(input) && !input.toLowerCase().endsWith(".gif") }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        showLoadingDialog(getStringXml(R.string.loading), false)
                    }

                    override fun onSuccess(file: File) {
                        // The post body holds the compressed picture as a JPEG data URI, plus
                        // fields from the data stored by btnClick. Method and URL come from the
                        // stored menu's buttonUrls, so this needs currentMenu and currentData from
                        // the upload-image event.
                        val postInfo: HashMap<String, Any?> = HashMap()
                        postInfo["imgs"] = "data:image/jpeg;base64," + imageToBase64(file.absolutePath)
                        postInfo["regCode"] = currentData?.get("regCode")
                        postInfo["busiId"] = currentData?.get("regCode")
                        postInfo["type"] = "CONFIRM"

                        val btnInfo = MenuHelper.getBtnInfo(currentMenu?.buttonUrls)
                        val data = UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, postInfo)
                        mPresenter?.btnInterface(data)
                    }

                    // A compression error closes the loading dialog and shows the error message;
                    // nothing is posted.
                    override fun onError(e: Throwable?) {
                        hideLoadingDialog()
                        ToastUtil.showLong(e?.message)
                    }
                }).launch()
    }

    // 将图片转换成Base64编码的字符串
    private fun imageToBase64(path: String?): String? {
        if ((path == null) || (path.isEmpty())) {
            return null
        }
        var base64: String? = null
        var inputStream: InputStream? = null
        try {
            inputStream = FileInputStream(path)
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            base64 = Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return base64
    }

    /**
     * Shows the first request's message. Only the confirm action sends the interface2 request;
     * cancel just closes the dialog.
     */
    private fun showMessagePositiveDialog(content: String?, hashMap: HashMap<String, Observable<BaseResult<HashMap<String, Any>>>>) {
        QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("提示")
                .setMessage(content)
                .addAction("取消") { dialog: QMUIDialog, _ ->
                    dialog.dismiss()
                }
                .addAction(0, "确定", 0) { dialog: QMUIDialog, _ ->
                    dialog.dismiss()
                    mPresenter?.btnInterface(hashMap["interface2"]!!)
                }
                .create(R.style.QMUI_Dialog).show()
    }

    /**
     * The contract getters below return the stored state directly. Those backed by lateinit
     * properties throw if called before that state is set.
     */
    override fun getOnPageTemplate(): Template {
        return onPageTemplate
    }

    override fun getDataMap(): HashMap<String, Any> {
        return dataMap
    }

    override fun getTemplate(): Template {
        return template
    }

    /**
     * Never uninitialised after a participation result, because a null list is stored as an empty
     * one.
     */
    override fun getParticipateList(): List<Access> {
        return participateList
    }

    /**
     * Returns only rows built by the map form of showSourceSuccess.
     */
    override fun getdataLists(): List<FormSub> {
        return dataList
    }

    /**
     * Called after the sampling request succeeds; it shows a success toast and closes the page
     * without setting a result.
     */
    override fun showCaiyangSucces() {
        ToastUtil.showLong("采样成功")
        finish()
    }

    /**
     * The request codes tell onActivityResult which of the three started screens a result comes
     * from.
     */
    companion object {
        private const val REQUEST_NFC = 1000
        private const val REQUEST_CAMERA = 1001
        private const val REQUEST_PHOTO = 1002
    }
}
