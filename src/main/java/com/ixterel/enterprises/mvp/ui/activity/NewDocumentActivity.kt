/*
 * Builds and edits a form record from a server template, showing main-table fields as one block
 * and each detail row as its own repeating block in a RecyclerView, then hands the result to
 * NewDocumentPresenter for saving. The menu decides the path: new records take their values from
 * template defaults, change mode loads participants and then the stored record, and makeup mode
 * posts numpCode to the template's resource URL. Both showTemplateSuccess and showSourceSuccess
 * fill dataList and addSubList, which later handlers all index into. Users edit values through
 * pickers, scanning, autocomplete popups and a bottom choice dialog. EventBus events drive
 * autocomplete lookups and formula updates between fields.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.qs.wiget.PrintUtils
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.BrandUtil
import com.ixterel.enterprises.common.util.MathEvalUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.mvp.contract.NewDocumentContract
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.Calculate
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.presenter.NewDocumentPresenter
import com.ixterel.enterprises.mvp.ui.adapter.NewDocumentAdapter
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.dialog.BottomChoiceDialog
import com.ixterel.enterprises.mvp.ui.dialog.TipsDialog
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import com.ixterel.enterprises.mvp.ui.widget.FormButtonsView
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.json.JSONTokener
import rxhttp.toBaseResponse
import rxhttp.wrapper.param.RxBaseHttp

/**
 * Acts as the presenter's view: the getters below expose the menu, template, loaded maps and
 * dataList that the presenter reads when loading and saving. The loading callbacks fill dataList
 * and the adapter.
 */
class NewDocumentActivity : BaseActivity<NewDocumentPresenter>(),
    NewDocumentContract.INewDocumentView, StatusAction {

    /**
     * Request codes matched in onActivityResult: REQUEST_SCAN writes a barcode into one field, and
     * REQUEST_SAMPLE_SCAN appends a whole detail block.
     */
    companion object {
        internal const val REQUEST_SCAN = 1000
        internal const val REQUEST_SAMPLE_SCAN = 1001
    }

    internal lateinit var adapter: NewDocumentAdapter
    /**
     * Adapter position of the row whose scan icon was tapped last, kept so onActivityResult can
     * write the scanned text back into that row.
     */
    private var scanPosition: Int = 0
    /**
     * Index 0 is the HEADER block holding the main-table fields in childList, and each later index
     * is one detail block holding copies of the addSubList fields. The index arithmetic in this
     * class treats adapter positions as the main header, its fields, then each detail header
     * followed by its fields.
     */
    internal val dataList = ArrayList<FormSub>()
    /**
     * Template fields of the detail table, in template order. They are never shown directly; every
     * detail block copies them, so their order and size define each block's layout.
     */
    private val addSubList = ArrayList<FormSub>()
    private lateinit var menu: Menu
    private lateinit var template: Template
    private lateinit var id: String
    private lateinit var cgFormatResId: String
    /**
     * Set only in change, makeup and copy modes; reading it through getDataMap in any other mode
     * throws because the property is lateinit.
     */
    private lateinit var dataMap: HashMap<String, Any?>
    private lateinit var participateList: List<Access>
    /**
     * Comes from the bundle as optional prefill values for a new record, and is replaced by the
     * loaded record in showSourceSuccess.
     */
    private var mainTabMap: HashMap<String, Any?>? = null
    /**
     * Rows of the detail table from the loaded record; each row becomes one detail block in
     * showSourceSuccess.
     */
    private var subTabMapList: MutableList<HashMap<String, Any?>>? = null
    /**
     * customTable of the mcFlag entry whose seq is -1; fields whose customTable equals it are
     * main-table fields, all others are detail fields.
     */
    private var mainTabName: String? = null
    /**
     * Autocomplete popup state: the adapter and popup exist together and are both nulled by the
     * popup's dismiss listener, while the listener is replaced on every showAutomaticPopupWindow
     * call.
     */
    private var automaticAdapter: ArrayAdapter<String>? = null
    private var automaticPop: PopupWindow? = null
    private var automaticSelectedListener: OnSelectedListener<Int>? = null
    private var automaticTemplate: Template? = null
    internal var automaticParamList: List<Access>? = null
    /**
     * id of the field whose autocomplete template and parameters are cached in automaticTemplate
     * and automaticParamList; a different id forces both to be fetched again.
     */
    private var formSubId: String? = null
    override fun getStatusLayout(): BaseStatusLayout {
        return findViewById<StatusLayoutAct>(R.id.statusLayout)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_new_document
    }

    override fun getBundleExtras(extras: Bundle?) {
        // The menu extra is required: a missing extras bundle or menu fails here with a
        // NullPointerException before the screen is built.
        menu = extras?.getParcelable("menu")!!
        // Optional prefill for a new record's main-table fields, read in the default branch of
        // showTemplateSuccess.
        mainTabMap = extras.getSerializable("dataMap") as HashMap<String, Any?>?
    }

    override fun initViewAndData() {
        // Registration is needed for onEventAutomatic and onEventCalculate, and onDestroy undoes
        // it.
        EventBus.getDefault().register(this)
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        val topBar = findViewById<QMUITopBarLayout>(R.id.top_bar)
        topBar.setTitle(menu.title)
        topBar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        // Only these modes carry a record id and a dataMap, so id and dataMap stay uninitialized
        // in every other mode.
        if (MenuHelper.isChangeData(menu) || MenuHelper.isMakeup(menu) || MenuHelper.isCopy(menu)) {
            // If neither extra is present the elvis result is null and toString turns it into the
            // text "null" rather than throwing.
            id = (intent.getStringExtra("") ?: intent.getStringExtra("id")).toString()
            dataMap = intent.getSerializableExtra("dataMap") as HashMap<String, Any?>
        }
        adapter = NewDocumentAdapter()
        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        showLoading()
        // The menu code selects which presenter loader fetches the template; showTemplateFail
        // retries with the same choice.
        if (menu.menuCode == "assay_weigh_app") {
            mPresenter?.getTemplatess()
        } else {
            mPresenter?.getTemplate()
        }
        // The printer helper is set up only when BrandUtil.isUnknown is true, the same condition
        // that lets showPrintSuccess offer printing.
        if (BrandUtil.isUnknown) {
            PrintUtils.initPrintUtils(this)
            // The sends are posted 2500 ms later on a Handler bound to the current (main) thread
            // rather than running right after initPrintUtils.
            Handler().postDelayed({
                val dataText0 = ByteArray(0)
                val dataText = ByteArray(0)
                PrintUtils.send(dataText)
                PrintUtils.send(dataText0)

            }, 2500)
        }
    }

    override fun initClick() {
        // Child clicks are delivered only for these three view ids; the position passed on is the
        // adapter data position.
        adapter.addChildClickViewIds(R.id.iv_delete, R.id.ll_error, R.id.iv_scan)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    deleteChildTable(position)
                }
                R.id.ll_error -> {
                    itemClick(position)
                }
                R.id.iv_scan -> {
                    // The position is stored before any scan starts because the result comes back
                    // asynchronously in onActivityResult, which uses it to find the row.
                    scanPosition = position
                    // Handset devices use HandheldScanCodeActivity; other devices first ask for
                    // the camera permission, and ScanPermissionCallback receives the outcome.
                    if (BrandUtil.isHandset()) {
                        val intent = Intent(mActivity, HandheldScanCodeActivity::class.java)
                        intent.putExtra("type", "scan")
                        startActivityForResult(intent, REQUEST_SCAN)
                    } else {
                        XXPermissions.with(mActivity)
                            .permission(Permission.CAMERA)
                            .request(ScanPermissionCallback(this))
                    }
                }
            }
        }
        // throttleFirst passes only the first click in each 1500 ms window, so quick repeated taps
        // start a single save instead of several.
        RxView.clicks(findViewById<QMUIRoundButton>(R.id.btn_save)).throttleFirst(1500, TimeUnit.MILLISECONDS)
            .subscribe {
                mPresenter?.saveData()
            }
    }

    override fun createPresenter(): NewDocumentPresenter {
        return NewDocumentPresenter()
    }

    override fun getMenu(): Menu {
        return menu
    }

    override fun getId(): String {
        return id
    }

    override fun getTemplate(): Template {
        return template
    }

    override fun getParticipateList(): List<Access> {
        return participateList
    }

    override fun getDataMap(): HashMap<String, Any?> {
        return dataMap
    }

    override fun getDataList(): List<FormSub> {
        return dataList
    }

    override fun getMainTabMap(): HashMap<String, Any?> {
        // A null map yields a fresh empty map on every call, so anything written into the returned
        // map is not kept.
        return mainTabMap ?: HashMap()
    }

    override fun getSubTabMapList(): List<HashMap<String, Any?>>? {
        return subTabMapList
    }

    override fun showTemplateSuccess(template: Template?) {
        // A null template or one with no fields shows the empty state and stops, leaving template
        // uninitialized.
        if (template == null || template.formSubList.isNullOrEmpty()) {
            showEmpty(R.string.loading_no_data)
            return
        }
        this.template = template
        // Change mode chains getParticipate and then a source loader, makeup mode loads its source
        // here, and every other menu builds the form from template defaults.
        if (MenuHelper.isChangeData(menu)) {
            mPresenter?.getParticipate()
        } else if (MenuHelper.isMakeup(menu)) {
            // rxLifeScope.launch takes the block, the error handler, the start handler and the
            // finally handler in that order, so the loading dialog opens before the request and
            // closes after success or failure.
            rxLifeScope.launch(
                {
                    val map = HashMap<String, Any?>()
                    // The record's numpCode is sent under both keys inside entitysub, and the
                    // returned map is handled like a normal source record.
                    map["prefix_call"] = dataMap["numpCode"]
                    map["add_call"] = dataMap["numpCode"]
                    val httpBuilder = RxBaseHttp.postJson("/api" + UrlHelper.parse(template.resUrl))
                        .addHeader("login_type", "APP")
                        .add("entitysub", map)
                    val list = httpBuilder.toBaseResponse<HashMap<String, Any?>>().await()
                    showSourceSuccess(list)
                }, {
                    //错误回调
                    it.printStackTrace()
                    showSourceFail()
                }, {
                    showLoadingDialog(getStringXml(R.string.loading), false)
                }, {
                    //完成回调
                    hideLoadingDialog()
                }
            )
        } else {
            // Default path: each template field gets its initial value, is sorted into the main
            // block or addSubList, and its formula is wired up; no detail block exists until the
            // user adds one.
            val main = ArrayList<FormSub>()
            val calculateList = ArrayList<String>()
            val calculatePositionList = ArrayList<Calculate>()
            // When several flags have seq -1 the last one wins; when none does mainTabName stays
            // null and only fields whose customTable is also null count as main fields.
            if (template.mcFlag != null) {
                for (mcFlag in template.mcFlag!!) {
                    if (mcFlag.seq == -1) {
                        mainTabName = mcFlag.customTable
                    }
                }
            }
            for (formSub in template.formSubList!!) {
                // Date and date-time fields pass their default through
                // TemplateHelper.dateConversion so the pickers can later parse the stored text.
                if (formSub.formSubmitType == "DATA_BOX_TIM" || formSub.formSubmitType == "TIME_BOX_TIM") {
                    formSub.defaultValue = TemplateHelper.dateConversion(formSub.defaultValue)
                    formSub.submitValue = formSub.defaultValue
                } else {
                    formSub.submitValue = formSub.defaultValue
                }
                // Required choice fields must show a value: with no default the first option is
                // used, label for display and value for submit; with a default that matches an
                // option's value, the label replaces it on screen.
                if ((formSub.formSubmitType == "SELECT" || formSub.formSubmitType == "SINGLE_ELECTION" || formSub.formSubmitType == "MULTIPLE_SELECTION") && formSub.irequired) {
                    if (!formSub.options.isNullOrEmpty()) {
                        if (formSub.defaultValue.isNullOrEmpty()) {
                            formSub.defaultValue = formSub.options!![0].label
                            formSub.submitValue = formSub.options!![0].value
                        } else {
                            if (formSub.options != null) {
                                for (options in formSub.options!!) {
                                    if (formSub.defaultValue == options.value) {
                                        formSub.defaultValue = options.label
                                        formSub.submitValue = options.value
                                    }
                                }
                            }
                        }
                    }
                }
                // Placeholder defaults are replaced by the logged-in user's data; the non-null
                // assertions throw if the matching user field is missing.
                if (formSub.defaultValue != null) {
                    when (formSub.defaultValue) {
                        "currentCompanyId()" -> {
                            formSub.defaultValue =
                                UserManager.getInstance().user.currentOrg!!
                            formSub.submitValue =
                                UserManager.getInstance().user.currentOrg!!
                        }
                        "currentLoginId()" -> {
                            formSub.defaultValue = UserManager.getInstance().user.user!!
                            formSub.submitValue = UserManager.getInstance().user.user!!
                        }
                        "currentLoginName()" -> {
                            formSub.defaultValue = UserManager.getInstance().user.userName!!
                            formSub.submitValue = UserManager.getInstance().user.userName!!
                        }
                        "currentCompanyName()" -> {
                            formSub.defaultValue =
                                UserManager.getInstance().user.currentOrgName!!
                            formSub.submitValue =
                                UserManager.getInstance().user.currentOrgName!!
                        }
                    }
                }
                // Main fields take a prefill from mainTabMap when it has a non-null value under
                // the field name, then join the main block; every other field goes to addSubList.
                if (formSub.customTable == mainTabName) {
                    if (!mainTabMap.isNullOrEmpty()) {
                        if (mainTabMap!![formSub.fieldName] != null) {
                            formSub.defaultValue = mainTabMap!![formSub.fieldName].toString()
                            formSub.submitValue = formSub.defaultValue
                        }
                    }
                    main.add(formSub)
                    if (!formSub.calculate.isNullOrEmpty()) {
                        calculateList.add(formSub.calculate!!)
                        // The target of a formula is recorded as table plus index in its list, for
                        // example Calculate("main", 2) for the third main field.
                        calculatePositionList.add(Calculate("main", main.size - 1))
                    }
                } else {
                    addSubList.add(formSub)
                    if (!formSub.calculate.isNullOrEmpty()) {
                        calculateList.add(formSub.calculate!!)
                        calculatePositionList.add(Calculate("sub", addSubList.size - 1))
                    }
                }
            }
            // Attaches each formula to the fields it reads, so later edits of those fields can
            // recompute the targets in onEventCalculate.
            settingCalculate(main, calculateList, calculatePositionList)
            // A single HEADER block wraps all main fields and becomes dataList[0].
            val formSub = FormSub()
            formSub.formSubmitType = "HEADER"
            formSub.childList.addAll(main)
            dataList.add(formSub)
            showComplete()
            adapter.setList(dataList)
            // The footer depends on template.formatStyle, so it is added only after template is
            // set.
            addFooterView()
        }
    }

    override fun showTemplateFail() {
        // Retry shows the loading state again and re-runs the same template loader.
        showError(R.string.loading_error) {
            showLoading()
            if (menu.menuCode == "assay_weigh_app") {
                mPresenter?.getTemplatess()
            } else {
                mPresenter?.getTemplate()
            }
        }
    }

    override fun showParticipateSuccess(participateList: List<Access>?) {
        // A null participant list becomes empty, so getParticipateList never returns null after
        // this point.
        this.participateList = participateList ?: ArrayList()
        if (menu.menuCode == "assay_weigh_app") {
            mPresenter?.getSourcess()
        } else {
            mPresenter?.getSource()
        }
    }

    override fun showParticipateFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getParticipate()
        }
    }

    override fun showSourceSuccess(source: HashMap<String, Any?>) {
        // Maps the loaded source onto tables: the seq -1 flag names the main table and the other
        // flags name detail tables.
        if (template.mcFlag != null) {
            for (mcFlag in template.mcFlag!!) {
                if (mcFlag.seq == -1) {
                    mainTabName = mcFlag.customTable
                    mainTabMap =
                        if (template.mcFlag != null && template.mcFlag!!.size == 1)
                            source
                        else
                            source[mcFlag.customTable] as HashMap<String, Any?>?
                } else {
                    // With several detail flags each assignment replaces the previous one, so the
                    // last flag's rows are the ones shown.
                    subTabMapList = source[mcFlag.customTable] as MutableList<HashMap<String, Any?>>?
                }
            }
        }
        // Without a main record there is nothing to edit, so an error view with retry is shown
        // instead of the form.
        if (mainTabMap.isNullOrEmpty()) {
            showError(R.string.loading_error) {
                showLoading()
                if (menu.menuCode == "assay_weigh_info") {
                    mPresenter?.getTemplatess()
                } else {
                    mPresenter?.getTemplate()
                }
            }
            return
        }
        // Stored records can hold these placeholder texts in the four company keys; they are
        // swapped for the current user's organisation before the fields read them.
        if (TextUtils.equals(
                mainTabMap!!["deCompanyName"].toString(),
                "currentCompanyName()"
            )
        ) {
            mainTabMap!!["deCompanyName"] =
                UserManager.getInstance().user.currentOrgName!!
        }
        if (TextUtils.equals(
                mainTabMap!!["deCompanyId"].toString(),
                "currentCompanyId()"
            )
        ) {
            mainTabMap!!["deCompanyId"] = UserManager.getInstance().user.currentOrg!!
        }
        if (TextUtils.equals(
                mainTabMap!!["reCompanyName"].toString(),
                "currentCompanyName()"
            )
        ) {
            mainTabMap!!["reCompanyName"] =
                UserManager.getInstance().user.currentOrgName!!
        }
        if (TextUtils.equals(
                mainTabMap!!["reCompanyId"].toString(),
                "currentCompanyId()"
            )
        ) {
            mainTabMap!!["reCompanyId"] = UserManager.getInstance().user.currentOrg!!
        }
        val main = ArrayList<FormSub>()
        val calculateList = ArrayList<String>()
        val calculatePositionList = ArrayList<Calculate>()
        template.formSubList?.forEach {
            // Required choice fields with options start on the first option; for main-table fields
            // this is overwritten below by the record's own value.
            if (it.formSubmitType == "SELECT" || it.formSubmitType == "SINGLE_ELECTION" || it.formSubmitType == "MULTIPLE_SELECTION") {
                if (it.irequired) {
                    if (!it.options.isNullOrEmpty()) {
                        it.defaultValue = it.options!![0].label
                        it.submitValue = it.options!![0].value
                    } else {
                        it.submitValue = it.defaultValue
                    }
                } else {
                    it.submitValue = it.defaultValue
                }
            }
            // Date values are normalised in the same way as on the default path so the pickers can
            // parse them.
            if (it.formSubmitType == "DATA_BOX_TIM" || it.formSubmitType == "TIME_BOX_TIM") {
                it.defaultValue = TemplateHelper.dateConversion(it.defaultValue)
                it.submitValue = it.defaultValue
            }
            if (it.customTable == mainTabName) {
                // TemplateHelper.getTransString turns the record value into display text; a
                // missing key gives whatever it returns for null.
                var value = TemplateHelper.getTransString(mainTabMap?.get(it.fieldName))
                // ENUM fields show the label of the option whose value equals the record's value;
                // with no match they keep the value set earlier.
                if (it.fieldType == "ENUM") {
                    it.options?.forEach { options ->
                        if (options.value == value) {
                            it.defaultValue = options.label
                            it.submitValue = options.value
                        }
                    }
                } else {
                    // valFormatExample picks the number of decimals, so with "1.00" a record value
                    // of 3.14159 shows as 3.14 and 2 shows as 2.00; other examples leave the text
                    // unchanged.
                    if (it.cgValFormat != null && !value.isNullOrEmpty()) {
                        val number = value.toDouble()
                        value = when {
                            it.cgValFormat?.valFormatExample.equals("1.0000") -> {
                                DecimalFormat("0.0000").format(number)
                            }
                            it.cgValFormat?.valFormatExample.equals("1.000") -> {
                                DecimalFormat("0.000").format(number)
                            }
                            it.cgValFormat?.valFormatExample.equals("1.00") -> {
                                DecimalFormat("0.00").format(number)
                            }
                            it.cgValFormat?.valFormatExample.equals("1.0") -> {
                                DecimalFormat("0.0").format(number)
                            }
                            else -> {
                                value
                            }
                        }
                        it.defaultValue = value
                        it.submitValue = it.defaultValue
                    } else {
                        it.defaultValue = value
                        it.submitValue = it.defaultValue
                    }
                }
                main.add(it)
                if (!it.calculate.isNullOrEmpty()) {
                    calculateList.add(it.calculate!!)
                    calculatePositionList.add(Calculate("main", main.size - 1))
                }
            } else {
                // Detail fields keep a submitValue they already have and fall back to their
                // default otherwise; they serve only as templates for the copies below.
                if (it.submitValue.isNullOrEmpty()) {
                    it.submitValue = it.defaultValue
                }
                addSubList.add(it)
                if (!it.calculate.isNullOrEmpty()) {
                    calculateList.add(it.calculate!!)
                    calculatePositionList.add(Calculate("sub", addSubList.size - 1))
                }
            }
        }
        settingCalculate(main, calculateList, calculatePositionList)
        val formSub = FormSub()
        formSub.formSubmitType = "HEADER"
        formSub.childList.addAll(main)
        dataList.add(formSub)
        // One detail block is built per loaded detail row, filled from that row's map.
        if (addSubList.isNotEmpty()) {
            val type = mainTabMap?.get("busiType") as String?
            subTabMapList?.forEach {
                val sub = FormSub()
                sub.formSubmitType = "HEADER"
                sub.iHiddenDelete = false
                // Numbering uses dataList.size, so the first loaded row is labelled with 1 because
                // the main block already occupies index 0.
                sub.fieldExplain = getString(R.string.newDocumentActivity_detail) + dataList.size
                addSubList.forEach { f ->
                    val copyf = f.copy()
                    val value: String? = TemplateHelper.getTransString(it[copyf.fieldName])
                    if (copyf.fieldType == "ENUM") {
                        copyf.options?.forEach { options ->
                            if (options.value == value) {
                                copyf.defaultValue = options.label
                                copyf.submitValue = options.value
                            }
                        }
                    } else {
                        copyf.defaultValue = value
                        copyf.submitValue = copyf.defaultValue
                    }
                    sub.childList.add(copyf)
                }
                dataList.add(sub)
            }
        }
        // The loaded form replaces the loading view and the footer is added once the list is set.
        showComplete()
        adapter.setList(dataList)
        addFooterView()
    }

    override fun showSourceFail() {
        // Retry restarts from the template, which runs the whole chain again.
        showError(R.string.loading_error) {
            showLoading()
            if (menu.menuCode == "assay_weigh_app") {
                mPresenter?.getTemplatess()
            } else {
                mPresenter?.getTemplate()
            }
        }
    }

    override fun showSaveSuccess(t: BaseResult<HashMap<String, Any?>>) {
        // Depending on t.code either a tips dialog shows t.msg and the screen closes with
        // RESULT_OK only after confirmation, or a toast shows it and the screen closes at once.
        if (TextUtils.equals(t.code, "")) {
            TipsDialog(this).setTitle("").setContent(t.msg)
                .setCancelable(true).showDialog(object : TipsDialog.OnTipsDialogListener {
                    override fun onConfirmListener() {
                        setResult(RESULT_OK)
                        finish()
                    }

                    // Cancelling the dialog leaves the screen open.
                    override fun onCancelListener() {
                    }
                })
        } else {
            ToastUtil.showShort(t.msg)
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun getcgFormatResId(): String {
        return cgFormatResId
    }

    override fun showPrintSuccess(s: String) {
        // Printing is offered only when BrandUtil.isUnknown is true, the same condition under
        // which the printer was set up; otherwise the screen closes with RESULT_OK.
        if (!BrandUtil.isUnknown) {
            setResult(RESULT_OK)
            finish()
        } else {
            QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("")
                .setMessage("是否打印采样码？")
                .addAction("") { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(0, "", 0) { dialog, _ ->
                    dialog.dismiss()
                    prints(s)
                }
                .create(R.style.QMUI_Dialog).show()
        }
    }

    /**
     * Prints sampleCode through PrintUtils and then waits for a broadcast that reports the result
     * and closes the screen.
     */
    private fun prints(sampleCode: String?) {
        sampleCode?.let {
            // A null or empty code returns without printing.
            if (it.isEmpty()) return
            val gbk = sampleCode.toByteArray()
            // A byte count larger than the character count means at least one character needs
            // several bytes: "AB12" gives 4 bytes for 4 characters and prints, while any character
            // outside ASCII makes the count larger and is refused.
            if (gbk.size > sampleCode.length) {
                ToastUtil.showShort("当前数据不能生成一维码")
                return
            }
            PrintUtils.printQRCode(1, 290, 290, sampleCode, false, 10, true)
            val filter = initScan()
            // The flag records the registration so onDestroy unregisters the receiver only when it
            // was registered.
            registerReceiver(getMessageBroadcastReceiver, filter)
            printReceiverRegistered = true
        }
    }

    /**
     * True once prints has registered getMessageBroadcastReceiver.
     */
    private var printReceiverRegistered = false

    /**
     * Reacts to the print result broadcast: message 0x01 and 0x00 both show a toast and close the
     * screen, and any other value is ignored.
     */
    private val getMessageBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the message extra reads as 0 and takes the 0x00 branch.
            when (intent.getIntExtra("message", 0)) {
                0x01 -> {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show()
                    finish()
                }
                0x00 -> {
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SCAN) {
                // The scanned text becomes both the shown and the submitted value of the row saved
                // in scanPosition.
                val result = data?.getStringExtra("barcodeStr")
                (adapter.data[scanPosition] as FormSub).defaultValue = result
                (adapter.data[scanPosition] as FormSub).submitValue = result
                // RecyclerView positions include the adapter's header views, so headerLayoutCount
                // is added to the data position.
                adapter.notifyItemRangeChanged(scanPosition + adapter.headerLayoutCount, 1)
            }
            // A sample scan returns a record map that is turned into a new detail block, unless
            // its sample code is already present.
            if (requestCode == REQUEST_SAMPLE_SCAN) {
                val dataMap = data?.getSerializableExtra("dataMap") as HashMap<String, Any?>
                val subSample = FormSub()
                subSample.formSubmitType = "HEADER"
                subSample.fieldExplain =
                    getString(R.string.newDocumentActivity_detail) + dataList.size
                subSample.defaultValue = dataMap[subSample.fieldName].toString()
                var subSampleValue: String? = null
                // The addSubList templates themselves receive the scanned values, so blocks
                // created later by addView start from these values too.
                addSubList.forEach {
                    it.defaultValue = TemplateHelper.getTransString(dataMap[it.fieldName])
                    it.submitValue = it.defaultValue
                    // Stays null when addSubList is empty, because it is only assigned inside the
                    // loop.
                    subSampleValue = TemplateHelper.getTransString(dataMap["sampleCode"])
                }
                // Blocks with a non-empty fieldExplain are the numbered detail blocks; a
                // sampleCode field matching the scanned code stops the add with a toast.
                for (subAdd in dataList) {
                    if (!subAdd.fieldExplain.isNullOrEmpty()) {
                        for (sub in subAdd.childList) {
                            if (sub.fieldName.equals("sampleCode") && sub.defaultValue == subSampleValue) {
                                ToastUtil.showShort("")
                                return
                            }
                        }
                    }
                }
                // The block gets copies, so editing it does not change the templates.
                subSample.childList.addAll(addSubList.map { it.copy() })
                dataList.add(subSample)
                adapter.addData(subSample)
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 设置计算公式
     * @param mainTabList 主表集合
     * @param calculateList 计算公式集合
     * @param calculatePositionList 计算所在列集合
     */
    private fun settingCalculate(
        mainTabList: ArrayList<FormSub>,
        calculateList: ArrayList<String>,
        calculatePositionList: ArrayList<Calculate>
    ) {
        // calculateList and calculatePositionList are parallel: entry c is a formula's JSON and c
        // is also the index of the target it updates. For every field the formula reads, the same
        // formula map is appended to that field's calculateList.
        for (c in calculateList.indices) {
            val calculate = calculateList[c]
            val calculateFormula = HashMap<String, Any?>()
            var fromJson: List<Calculate> = ArrayList()
            // A JSON object means a column sum (updateType 1) whose field list is held as a JSON
            // string under fieldName; a JSON array is a plain formula (updateType 2).
            when (JSONTokener(calculate).nextValue()) {
                is JSONObject -> {
                    calculateFormula["updateType"] = 1
                    val str = JSONObject(calculate).optString("fieldName")
                    fromJson = Gson().fromJson(str, object : TypeToken<List<Calculate>>() {}.type)
                }
                else -> {
                    calculateFormula["updateType"] = 2 //公式计算
                    fromJson = Gson().fromJson(calculate, object : TypeToken<List<Calculate>>() {}.type)
                }
            }
            // updatePosition and updateTable tell onEventCalculate which field to overwrite, as an
            // index in the main list or in a detail block.
            calculateFormula["updatePosition"] = calculatePositionList[c].position
            calculateFormula["updateTable"] = calculatePositionList[c].customTable!!
            for (f in fromJson.indices) {
                // Entries without customTable are operators or constants; they are not linked to
                // any field and are used as text when the formula is evaluated.
                if (fromJson[f].customTable.isNullOrEmpty()) {
                    continue
                }
                if (fromJson[f].customTable == mainTabName) {
                    mainTabList.forEachIndexed { index, formSub ->
                        if (fromJson[f].fieldName == formSub.fieldName) {
                            // Storing the index lets onEventCalculate read the operand straight
                            // from childList; the formula map is shared, so every operand field
                            // holds the same map and the same list.
                            fromJson[f].position = index
                            calculateFormula["calculate"] = fromJson
                            if (formSub.calculateList == null) formSub.calculateList = ArrayList()
                            (formSub.calculateList as MutableList<HashMap<String, Any?>>?)?.add(calculateFormula)
                        }
                    }
                } else {
                    addSubList.forEachIndexed { index, formSub ->
                        if (fromJson[f].fieldName == formSub.fieldName) {
                            fromJson[f].position = index
                            calculateFormula["calculate"] = fromJson
                            if (formSub.calculateList == null) formSub.calculateList = ArrayList()
                            (formSub.calculateList as MutableList<HashMap<String, Any?>>?)?.add(calculateFormula)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles EventBus events whose code is event_automatic: data.data is the view to anchor the
     * popup to and dataInt1 is the adapter position of the field being typed into.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventAutomatic(data: EventBean<View>) {
        if (data.code != "event_automatic") return

        val showView = data.data
        val position = data.dataInt1

        val mainTabSize = dataList[0].childList.size + 1
        val singleTabSize = addSubList.size + 1

        val singlePosition = position - (mainTabSize - 1)
        val singleCreatePosition = singlePosition / singleTabSize
        val remainder = singlePosition % singleTabSize

        val sub = adapter.data[position] as FormSub
        rxLifeScope.launch(
            {
                // The template and parameters are fetched only when the field changes or the cache
                // is incomplete, so typing again in the same field reuses them.
                if (formSubId.isNullOrEmpty() || formSubId != sub.id || automaticTemplate == null || automaticParamList == null) {
                    automaticTemplate = getAutomaticTemplate(sub.cgFormatResId)
                    automaticParamList = getAutomaticParams(sub.id)
                }
                formSubId = sub.id
                val searchValue = sub.defaultValue
                // An empty search closes any open popup and clears its listener instead of
                // querying.
                if (searchValue.isNullOrEmpty()) {
                    showAutomaticPopupWindow(showView, null, null)
                    return@launch
                }
                val searchUrl = automaticTemplate!!.resUrl
                // The typed text replaces the {search} marker in the template's resUrl before the
                // /api prefix is added.
                val uri = searchUrl?.replace("{search}", searchValue)
                val urlfs = "/api" + UrlHelper.parse(uri)
                //查询数据
                val automaticList = getAutomaticData(urlfs)

                //获取展示数据
                var searchShowField = ""
                var isSearchField = false
                // The first sub-field that is shown and not hidden supplies the text displayed for
                // each result; if there is none the lookup stops with a toast.
                for (resFormatSub in automaticTemplate!!.resSubList!!) {
                    if (resFormatSub.ishow && !resFormatSub.ihidden) {
                        searchShowField = resFormatSub.fieldName!!
                        isSearchField = true
                        break
                    }
                }
                if (!isSearchField) {
                    ToastUtil.showLong("")
                    return@launch
                }
                val nameList = ArrayList<String>()
                for (map in automaticList) {
                    // A result without the display key shows the text "null".
                    nameList.add(map[searchShowField].toString())
                }
                // AutomaticSelectedListener receives the full result rows and the field position,
                // so a picked index can be mapped back to its row.
                showAutomaticPopupWindow(
                    showView!!,
                    nameList,
                    AutomaticSelectedListener(automaticList as List<HashMap<String, Any>>, this@NewDocumentActivity, position) as OnSelectedListener<Int>
                )
            }
        )
    }

    /**
     * Handles EventBus events whose code is event_calculate: map["position"] is the adapter
     * position of the edited field, and each formula attached to that field is evaluated and
     * written into its target.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventCalculate(data: EventBean<HashMap<String, Any?>>) {
        if (data.code != "event_calculate") return
        val map = data.data
        val position = map["position"] as Int
        // With 3 main fields and 2 detail fields, mainTabSize is 4 and singleTabSize is 3;
        // position 8 gives singlePosition 5, 5 / 3 = 1 with remainder 2, so the block is
        // dataList[2]. Position 6 gives 3, remainder 0, and stays at dataList[1].
        val mainTabSize = dataList[0].childList.size + 1
        val singleTabSize = addSubList.size + 1
        val singlePosition = position - (mainTabSize - 1)
        var singleCreatePosition = singlePosition / singleTabSize
        if (singlePosition % singleTabSize > 0) {
            singleCreatePosition += 1
        }

        val sub = adapter.data[position] as FormSub
        // A field without attached formulas has a null calculateList, and the non-null assertion
        // throws.
        for (calculateFormula in sub.calculateList!!) {
            val updatePosition = calculateFormula["updatePosition"] as Int
            val updateType = calculateFormula["updateType"] as Int
            val updateTable = calculateFormula["updateTable"] as String
            val calculateList = calculateFormula["calculate"] as List<Calculate>
            var formula = ""
            when (updateType) {
                // Column sum: for every listed field, the value at its index in each detail block
                // is appended as "+value", with blanks counting as "+0".
                1 -> {
                    for (f in calculateList) {
                        for (i in dataList.indices) {
                            if (i == 0) continue
                            val sub = dataList[i].childList[f.position]
                            val value = if (sub.defaultValue.isNullOrEmpty()) "+0" else "+${sub.defaultValue}"
                            formula += value
                        }
                    }
                    // Two blocks with 2 and blank give "+2+0", which becomes "2+0" after the
                    // leading plus is dropped.
                    formula = formula.substring(1)
                }
                // Plain formula: operands are read from the main block or from the edited detail
                // block, and operator entries add their fieldName as text.
                2 -> {
                    for (f in calculateList) {
                        // With a = 3, operator "*" and b = 4 the text becomes "3*4", which
                        // MathEvalUtil.eval then evaluates.
                        formula += if (f.customTable.isNullOrEmpty()) {
                            f.fieldName
                        } else {
                            if (f.customTable == mainTabName) {
                                val sub = dataList[0].childList[f.position]
                                if (sub.defaultValue.isNullOrEmpty()) 0 else sub.defaultValue
                            } else {
                                val sub = dataList[singleCreatePosition].childList[f.position]
                                if (sub.defaultValue.isNullOrEmpty()) 0 else sub.defaultValue
                            }
                        }
                    }
                }
            }
            // Each branch writes the target field and yields its data position for the redraw
            // below.
            val updateIndex = when (updateTable) {
                "main" -> {
                    //更新主表
                    val sub = dataList[0].childList[updatePosition]
                    // valFormatExample sets the scale with HALF_UP rounding, so a result of
                    // 1.23456 with "1.00" becomes 1.23; other examples keep the full result.
                    val defaultValue: Double = when {
                        sub.cgValFormat?.valFormatExample.equals("1.0000") -> {
                            BigDecimal(MathEvalUtil.eval(formula)).setScale(4, BigDecimal.ROUND_HALF_UP)
                                .toDouble()
                        }
                        sub.cgValFormat?.valFormatExample.equals("1.000") -> {
                            BigDecimal(MathEvalUtil.eval(formula)).setScale(3, BigDecimal.ROUND_HALF_UP)
                                .toDouble()
                        }
                        sub.cgValFormat?.valFormatExample.equals("1.00") -> {
                            BigDecimal(MathEvalUtil.eval(formula)).setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toDouble()
                        }
                        sub.cgValFormat?.valFormatExample.equals("1.0") -> {
                            BigDecimal(MathEvalUtil.eval(formula)).setScale(1, BigDecimal.ROUND_HALF_UP)
                                .toDouble()
                        }
                        else -> {
                            BigDecimal(MathEvalUtil.eval(formula)).toDouble()
                        }
                    }
                    // A blank target whose result is zero stays blank, and the redraw for this
                    // formula is skipped.
                    if (sub.defaultValue.isNullOrEmpty() && defaultValue == 0.0) continue
                    sub.defaultValue = subZeroAndDot(defaultValue)
                    sub.submitValue = sub.defaultValue
                    // Main fields start one position after the main header, so index 2 is drawn at
                    // position 3.
                    updatePosition + 1
                }
                "sub" -> {
                    //更新子表
                    val sub = dataList[singleCreatePosition].childList[updatePosition]
                    val defaultValue: Double = when {
                        sub.cgValFormat?.valFormatExample.equals("1.0000") -> {
                            BigDecimal(MathEvalUtil.eval(formula)).setScale(4, BigDecimal.ROUND_HALF_UP)
                                .toDouble()
                        }
                        sub.cgValFormat?.valFormatExample.equals("1.000") -> {
                            BigDecimal(MathEvalUtil.eval(formula)).setScale(3, BigDecimal.ROUND_HALF_UP)
                                .toDouble()
                        }
                        sub.cgValFormat?.valFormatExample.equals("1.00") -> {
                            BigDecimal(MathEvalUtil.eval(formula)).setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toDouble()
                        }
                        sub.cgValFormat?.valFormatExample.equals("1.0") -> {
                            BigDecimal(MathEvalUtil.eval(formula)).setScale(1, BigDecimal.ROUND_HALF_UP)
                                .toDouble()
                        }
                        else -> {
                            BigDecimal(MathEvalUtil.eval(formula)).toDouble()
                        }
                    }
                    if (sub.defaultValue.isNullOrEmpty() && defaultValue == 0.0) continue
                    sub.defaultValue = subZeroAndDot(defaultValue)
                    sub.submitValue = sub.defaultValue
                    // With mainTabSize 4, singleTabSize 3, block 2 and updatePosition 1, the
                    // target is drawn at 4 + 3 + 1 + 1 = 9.
                    mainTabSize + (singleCreatePosition - 1) * singleTabSize + 1 + updatePosition
                }
                else -> 0
            }
            // Header views are added so the redraw hits the RecyclerView row rather than the data
            // index.
            adapter.notifyItemRangeChanged(updateIndex + adapter.headerLayoutCount, 1)
        }

    }

    /**
     * Removes trailing zeros and then a trailing dot from the double's text: 100.0 becomes "100."
     * and then "100", while 12.5 is unchanged.
     */
    private fun subZeroAndDot(s: Double): String {
        var str = s.toString()
        if (str.indexOf(".") > 0) {
            str = str.replace("0+?$".toRegex(), "")
            str = str.replace("[.]$".toRegex(), "")
        }
        return str
    }

    /**
     * Loads the autocomplete template of a field; its resUrl and resSubList drive the search in
     * onEventAutomatic.
     */
    private suspend fun getAutomaticTemplate(cgFormatResId: String?): Template {
        val httpBuilder =
            RxBaseHttp.get("/api/optimus_prime/cg-format/type/subs/$cgFormatResId")
        return httpBuilder.toBaseResponse<Template>().await()
    }

    /**
     * Loads the parameter list of a field by resFormatSubId; the result is cached in
     * automaticParamList.
     */
    private suspend fun getAutomaticParams(resFormatSubId: String?): List<Access> {
        val httpBuilder =
            RxBaseHttp.get("/api/optimus_prime/cg-format-form-sub-param/list/resource")
                .add("resFormatSubId", resFormatSubId)
        return httpBuilder.toBaseResponse<List<Access>>().await()
    }

    /**
     * Runs the autocomplete search; every row is a map, and its display key is chosen by
     * onEventAutomatic.
     */
    private suspend fun getAutomaticData(url: String?): List<HashMap<String, Any?>> {
        val httpBuilder = RxBaseHttp.get(url)
            .addHeader("login_type", "APP")
        return httpBuilder.toBaseResponse<List<HashMap<String, Any?>>>().await()
    }

    /**
     * Shows, updates or closes the autocomplete list under showView; an existing popup is reused
     * by swapping its rows, and a null or empty list closes it.
     */
    private fun showAutomaticPopupWindow(
        showView: View?,
        nameList: ArrayList<String>?,
        onSelectedListener: OnSelectedListener<Int>?
    ) {
        // A shown list takes the rows of the latest search, so a pick goes to their listener.
        automaticSelectedListener = onSelectedListener
        if (automaticPop != null) {
            if (nameList.isNullOrEmpty()) {
                automaticPop?.dismiss()
            } else {
                automaticAdapter?.clear()
                automaticAdapter?.addAll(nameList)
                automaticAdapter?.notifyDataSetChanged()
            }
        } else if (!nameList.isNullOrEmpty()) {
            val inflate = LayoutInflater.from(mActivity).inflate(R.layout.pop_vehicle, null)
            val listView = inflate.findViewById<ListView>(R.id.listView)
            // The adapter is kept so later searches can replace its rows without building a new
            // popup.
            automaticAdapter = ArrayAdapter(mActivity, R.layout.simple_list_item, nameList)
            listView.adapter = automaticAdapter
            // The tapped index is passed to whatever listener is current at tap time, then the
            // popup closes.
            listView.setOnItemClickListener { _, _, position, _ ->
                automaticSelectedListener?.onSelected(position)
                automaticPop?.dismiss()
            }
            automaticPop = PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            automaticPop!!.isOutsideTouchable = true
            // The popup does not take focus, so input stays with the window underneath while the
            // list is open.
            automaticPop!!.isFocusable = false
            automaticPop!!.isTouchable = true
            // Shifts the popup left by dp_8 relative to the anchor.
            val xOff = -this.resources.getDimensionPixelSize(R.dimen.dp_8)
            automaticPop!!.showAsDropDown(showView, xOff, 0, Gravity.BOTTOM)
            // Clearing both references on dismiss makes the next call build a fresh popup instead
            // of updating a closed one.
            automaticPop?.setOnDismissListener {
                automaticPop = null
                automaticAdapter = null
            }
        }
    }

    private fun addFooterView() {
        // Only the master-child style gets a footer; other templates have no way to add detail
        // blocks here.
        if (template.formatStyle != "APP_FORMAT_MASTER_CHILD_FROM") {
            return
        }
        // Sample menus get a button footer built from the menu's children at the detail location;
        // other menus get a single add control.
        if (menu.menuCode == "appsampleCreate" || menu.menuCode == "appsample") {
            val footerView = layoutInflater.inflate(
                R.layout.view_footer_sample,
                findViewById<RecyclerView>(R.id.recyclerview),
                false
            )
            val locationList = MenuHelper.getMenuLocationList("detail", menu.children)
            // Without detail-location menus no footer is added at all.
            if (locationList.isNullOrEmpty()) return
            val formButtonsView = footerView.findViewById<FormButtonsView>(R.id.form_buttons_views)
            // The footer is added only when the buttons view is not yet visible.
            if (formButtonsView.visibility != View.VISIBLE) {
                formButtonsView.visibility = View.VISIBLE
                formButtonsView.setButtonType(FormButtonsView.BUTTON_TYPE_DETAIL)
                    .setNumColumns(3)
                    .setOnSelectedListener(object : OnSelectedListener<Menu> {
                        override fun onSelected(t: Menu) {
                            // Menus recognised as card reading or code scanning go through
                            // handheldBtnClick with type 1 or 2; a sub-create menu adds an empty
                            // detail block.
                            if (MenuHelper.isCreditCard(t)) {
                                handheldBtnClick(1, t, template)
                            } else if (MenuHelper.isScanCode(t)) {
                                handheldBtnClick(2, t, template)
                            } else if (MenuHelper.isSubCreate(t)) {
                                addView()
                            }
                        }
                    }).show(locationList)
                adapter.addFooterView(footerView)
            }
        } else {
            val footerView = layoutInflater.inflate(
                R.layout.view_footer_document,
                findViewById<RecyclerView>(R.id.recyclerview),
                false
            )
            // The add control appends one detail block from the current templates.
            footerView.findViewById<LinearLayout>(R.id.rl_add).setOnClickListener {
                addView()
            }
            adapter.addFooterView(footerView)
        }
    }

    /**
     * Appends a detail block built from copies of the addSubList templates, numbered by the
     * current dataList size.
     */
    private fun addView() {
        val sub = FormSub()
        sub.formSubmitType = "HEADER"
        sub.fieldExplain = getString(R.string.newDocumentActivity_detail) + dataList.size
        // Placeholders are resolved on the templates themselves, so later blocks inherit the
        // resolved values.
        addSubList.forEach {
            if (it.defaultValue != null) {
                when (it.defaultValue) {
                    "currentCompanyId()" -> {
                        it.defaultValue = UserManager.getInstance().user.currentOrg!!
                        it.submitValue = UserManager.getInstance().user.currentOrg!!
                    }
                    "currentLoginId()" -> {
                        it.defaultValue = UserManager.getInstance().user.user!!
                        it.submitValue = UserManager.getInstance().user.user!!
                    }
                    "currentLoginName()" -> {
                        it.defaultValue = UserManager.getInstance().user.userName!!
                        it.submitValue = UserManager.getInstance().user.userName!!
                    }
                    "currentCompanyName()" -> {
                        it.defaultValue = UserManager.getInstance().user.currentOrgName!!
                        it.submitValue = UserManager.getInstance().user.currentOrgName!!
                    }
                }
            }
        }
        // Copies keep blocks independent of each other and of the templates.
        sub.childList.addAll(addSubList.map { it.copy() })
        dataList.add(sub)
        adapter.addData(sub)
    }

    /**
     * Asks for the camera permission; HandheldBtnPermissionCallback receives the type, menu and
     * template and acts on the result.
     */
    private fun handheldBtnClick(
        type: Int,
        menu: Menu,
        template: Template
    ) {
        XXPermissions.with(mActivity)
            .permission(Permission.CAMERA)
            .request(HandheldBtnPermissionCallback(type, this, template, menu))
    }

    /**
     * Removes the detail block that contains the clicked position, then renumbers the blocks after
     * it. The toast is shown before the removal runs.
     */
    private fun deleteChildTable(position: Int) {
        ToastUtil.showShort(getString(R.string.newDocumentActivity_delete_success))
        val mainTabSize = dataList[0].childList.size + 1
        val singleTabSize = addSubList.size + 1
        val singlePosition = position - (mainTabSize - 1)
        var singleCreatePosition = singlePosition / singleTabSize
        // Any remainder moves to the next block: with mainTabSize 4 and singleTabSize 3, position
        // 7 gives 4 / 3 = 1 with remainder 1, so block 2.
        if (singlePosition % singleTabSize > 0) singleCreatePosition += 1
        // Block 2 in that example starts at 4 + (2 - 1) * 3 = 7, its header position.
        val deleteStartPosition = mainTabSize + (singleCreatePosition - 1) * singleTabSize
        // Removing at the same index singleTabSize times deletes the header and all fields of the
        // block, since the following items shift down.
        for (i in 1..singleTabSize) {
            adapter.data.removeAt(deleteStartPosition)
        }
        adapter.notifyItemRangeRemoved(position + adapter.headerLayoutCount, singleTabSize)
        // dataList loses the block too, so its indices stay aligned with the detail numbers.
        dataList.removeAt(singleCreatePosition)
        // Every block from the removed index on is renumbered to its new index, both in dataList
        // and in its header row, which is then redrawn.
        for (d in 0 until dataList.size) {
            if (d >= singleCreatePosition) {
                dataList[d].fieldExplain = getString(R.string.newDocumentActivity_detail) + d
                val updatePosition = mainTabSize + (d - 1) * singleTabSize
                val sub = adapter.data[updatePosition] as FormSub
                sub.fieldExplain = getString(R.string.newDocumentActivity_detail) + d
                adapter.notifyItemRangeChanged(updatePosition + adapter.headerLayoutCount, 1)
            }
        }
    }

    /**
     * Opens the editor that matches the field's formSubmitType; other types do nothing on click.
     */
    private fun itemClick(position: Int) {
        when ((adapter.data[position] as FormSub).formSubmitType) {
            "SEARCH_AUTOMATIC", "RESOURCE_CONTROLS", "RESOURCE_CONTROLS_MORE", "AUTO_COMPLETE" -> {
                //资源管控
                showBottomChoiceDialog(position)
            }
            "SELECT", "SINGLE_ELECTION", "MULTIPLE_SELECTION" -> {
                //选择 单选 多选
                showChoicePickerView(position)
            }
            "DATA_BOX" -> {
                //日期组件
                showDatePickerView(position)
            }
            "TIME_BOX_TIM" -> {
                //时间组件
                showTimePickerView(position)
            }
            "DATA_BOX_TIM" -> {
                //日期时间组件
                showDateTimePickerView(position)
            }
        }
    }

    //显示多选弹窗
    private fun showBottomChoiceDialog(position: Int) {
        // Opens the choice dialog for a field; when the field is inside a detail block, that
        // block's fields are passed as well so the dialog can fill them.
        val mainTabSize = dataList[0].childList.size + 1
        var detailPosition = 0
        val detailList = if (position >= mainTabSize) {
            val singleTabSize = dataList[1].childList.size + 1
            // With mainTabSize 4 and detail blocks of 3 rows, position 8 gives (8 - 4) / 3 + 1 =
            // 2, the second detail block.
            detailPosition = (position - mainTabSize) / singleTabSize + 1
            dataList[detailPosition].childList
        } else {
            // For a main field no detail list is passed and detailPosition stays 0.
            null
        }
        val dialog = BottomChoiceDialog(
            mActivity,
            dataList[0].childList,
            detailList,
            addSubList,
            adapter.data[position] as FormSub,
            dataList
        )
        dialog.show()
        dialog.setOnListener(object :
            BottomChoiceDialog.OnListener {
            override fun onSelected(formSubList: MutableList<MutableList<FormSub>>?) {
                // Nothing selected only redraws the list.
                if (formSubList.isNullOrEmpty()) {
                    adapter.notifyDataSetChanged()
                    return
                }

                // Any selected group whose notoCode already appears in some block is dropped, so
                // the same code is not added twice.
                for (d in dataList.indices) {
                    for (s in dataList[d].childList.indices) {
                        val sub = dataList[d].childList[s]
                        if (sub.fieldName == "notoCode") {
                            val iterator = formSubList.iterator()
                            while (iterator.hasNext()) {
                                var flag = false
                                for (segFormSub in iterator.next()) {
                                    if (segFormSub.fieldName == "notoCode" && sub.defaultValue == segFormSub.defaultValue) {
                                        flag = true
                                        break
                                    }
                                }
                                if (flag) iterator.remove()
                            }
                        }
                    }
                }

                // The first remaining group replaces the fields of the block at detailPosition,
                // which is the main block for a main field; each further group becomes a new
                // detail block.
                for (f in formSubList.indices) {
                    val newChildList = formSubList[f]
                    if (f == 0) {
                        dataList[detailPosition].childList = newChildList
                        adapter.setList(dataList)
                    } else {
                        val formSub = FormSub()
                        formSub.formSubmitType = "HEADER"
                        formSub.fieldExplain =
                            getString(R.string.newDocumentActivity_detail) + dataList.size
                        formSub.childList.addAll(newChildList)
                        dataList.add(formSub)
                        adapter.addData(formSub)
                    }
                }
            }
        })
    }

    /**
     * Date-only picker; the stored text uses yyyy-MM-dd.
     */
    private fun showDatePickerView(position: Int) {
        val sub = adapter.data[position] as FormSub
        val selectedDate = Calendar.getInstance()
        if (!sub.defaultValue.isNullOrEmpty()) {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            // An existing value must match the pattern, otherwise SimpleDateFormat.parse throws
            // ParseException.
            selectedDate.time = sdf.parse(sub.defaultValue)!!
        }
        // The boolean array selects year, month, day, hour, minute and second wheels in that
        // order; here only the date wheels are shown.
        val pvTime = TimePickerBuilder(mActivity, OnTimeSelectListener { date: Date?, _: View? ->
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
            val dateString = sdf.format(date)
            sub.defaultValue = dateString
            sub.submitValue = dateString
            adapter.notifyItemChanged(position)
        })
            .setLineSpacingMultiplier(2.5f)
            .setCancelColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            .setSubmitColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            .setTitleBgColor(ContextCompat.getColor(mActivity, R.color.color_white))
            .setSubCalSize(14)
            .setContentTextSize(15)
            .setDate(selectedDate)
            .setItemVisibleCount(7)
            .setBgColor(Color.WHITE)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .build()
        pvTime.show()
    }

    /**
     * Time picker that shows only hour, minute and second but stores and parses the full
     * yyyy-MM-dd HH:mm:ss text, so the date part is kept from the chosen Date.
     */
    private fun showTimePickerView(position: Int) {
        val sub = adapter.data[position] as FormSub
        val selectedDate = Calendar.getInstance()
        if (!sub.defaultValue.isNullOrEmpty()) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            selectedDate.time = sdf.parse(sub.defaultValue)!!
        }
        val pvTime = TimePickerBuilder(mActivity, OnTimeSelectListener { date: Date?, _: View? ->
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            val dateString = sdf.format(date)
            sub.defaultValue = dateString
            sub.submitValue = dateString
            adapter.notifyItemChanged(position)
        })
            .setLineSpacingMultiplier(2.5f)
            .setCancelColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            .setSubmitColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            .setTitleBgColor(ContextCompat.getColor(mActivity, R.color.color_white))
            .setSubCalSize(14)
            .setContentTextSize(15)
            .setDate(selectedDate)
            .setItemVisibleCount(7)
            .setBgColor(Color.WHITE)
            .setType(booleanArrayOf(false, false, false, true, true, true))
            .build()
        pvTime.show()
    }

    /**
     * Date-time picker with all six wheels, using the same full pattern for parsing and storing.
     */
    private fun showDateTimePickerView(position: Int) {
        val sub = adapter.data[position] as FormSub
        val selectedDate = Calendar.getInstance()
        if (!sub.defaultValue.isNullOrEmpty()) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            selectedDate.time = sdf.parse(sub.defaultValue)!!
        }
        val pvTime = TimePickerBuilder(mActivity, OnTimeSelectListener { date: Date?, _: View? ->
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            val dateString = sdf.format(date)
            sub.defaultValue = dateString
            sub.submitValue = dateString
            adapter.notifyItemChanged(position)
        })
            .setLineSpacingMultiplier(2.5f)
            .setCancelColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            .setSubmitColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            .setTitleBgColor(ContextCompat.getColor(mActivity, R.color.color_white))
            .setSubCalSize(14)
            .setContentTextSize(15)
            .setDate(selectedDate)
            .setItemVisibleCount(7)
            .setBgColor(Color.WHITE)
            .setType(booleanArrayOf(true, true, true, true, true, true))
            .build()
        pvTime.show()
    }

    /**
     * Single-column picker over the field's options; without options a toast is shown and nothing
     * opens.
     */
    private fun showChoicePickerView(position: Int) {
        val sub = adapter.data[position] as FormSub
        if (sub.options.isNullOrEmpty()) {
            ToastUtil.showLong("")
            return
        }
        val labels = ArrayList<String?>()
        if (sub.options != null) {
            for (options in sub.options!!) {
                labels.add(options.label)
            }
        }
        // Labels are added in option order, so the picked index options1 selects the matching
        // option's label for display and its value for submit.
        val dateBySelectView =
            OptionsPickerBuilder(
                mActivity
            ) { options1, _, _, _ ->
                sub.defaultValue = sub.options!![options1].label
                sub.submitValue = sub.options!![options1].value
                adapter.notifyItemChanged(position)
            }
                .setLineSpacingMultiplier(2.5f)
                .setCancelColor(ContextCompat.getColor(mActivity, R.color.color_333333))
                .setSubmitColor(ContextCompat.getColor(mActivity, R.color.color_333333))
                .setTitleBgColor(ContextCompat.getColor(mActivity, R.color.color_white))
                .setSubCalSize(14)
                .setContentTextSize(15)
                .setItemVisibleCount(7)
                .setBgColor(Color.WHITE)
                .build<String?>()
        dateBySelectView.setNPicker(labels, null, null)
        dateBySelectView.show()
    }

    /**
     * Undoes the EventBus registration from initViewAndData and removes the print receiver only if
     * prints registered it.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (printReceiverRegistered) unregisterReceiver(getMessageBroadcastReceiver)
    }

}
