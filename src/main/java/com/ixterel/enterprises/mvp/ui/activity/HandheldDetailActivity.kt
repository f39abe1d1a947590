/*
 * Shows one record as a scrollable form: a main section of fields, then one section per
 * sub-record, with row buttons and a bottom button bar. Loading runs as a chain in which each
 * success callback starts the next presenter request (template, then participants, then source);
 * each failure shows an error whose retry repeats only that step. The source callback builds
 * dataList from the template fields, wires formula links between fields and hands the list to the
 * adapter. dataList and addSubList are shared state: the position arithmetic in calculate,
 * handheldBtn, the detail event and scan handling all assume adapter positions run as the header
 * row, the main fields, then for each sub-section a header row followed by addSubList.size fields.
 * Recalculation and row-button taps arrive as EventBus events on the main thread, while pickers,
 * dialogs and child activities write back into the same FormSub objects and notify the adapter.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.text.InputType
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qs.wiget.PrintUtils
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.callback.RequestCallback
import com.ixterel.enterprises.common.manager.FileManager
import com.ixterel.enterprises.common.util.BrandUtil
import com.ixterel.enterprises.common.util.FileUtil
import com.ixterel.enterprises.common.util.MathEvalUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.HandheldDetailContract
import com.ixterel.enterprises.mvp.model.entity.Access
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.BtnEvent
import com.ixterel.enterprises.mvp.model.entity.Calculate
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.presenter.HandheldDetailPresenter
import com.ixterel.enterprises.mvp.ui.adapter.NewDocumentAdapter
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.dialog.BottomChoiceDialog
import com.ixterel.enterprises.mvp.ui.dialog.TipsDialog
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import com.ixterel.enterprises.mvp.ui.widget.FormButtonsView
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_handheld_detail.*
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.Serializable
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.json.JSONTokener
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 【手持详情】
 */
class HandheldDetailActivity : BaseActivity<HandheldDetailPresenter>(), HandheldDetailContract.IHandheldDetailView, StatusAction {

    /**
     * Read from the "title" extra with a non-null assertion, so starting the screen without it
     * throws; shown in the top bar and checked again when sub-section button rows are built.
     */
    private var title: String? = null

    /**
     * Page-level template from the extras; its menuList supplies the siteOperation and to-detail
     * row menus and the "detail" bottom buttons.
     */
    private var onPageTemplate: Template? = null
    /**
     * The bottom-bar menu tapped last. It stays null until a button is tapped, so getMenu throws
     * before then; compressPicture and the REQUEST_NFC result also read it.
     */
    private var menu: Menu? = null
    /**
     * customTable of the mcFlag entry whose seq is -1. Template fields with this customTable go to
     * the main section, and every other field is treated as a sub-record field.
     */
    private var mainTabName: String? = null
    /**
     * Set by showParticipateSuccess, which replaces a null list with an empty one;
     * getParticipateList throws if called earlier.
     */
    private var participateList: MutableList<Access>? = null

    /**
     * Record map passed in through the bundle; busiType and the photo fileId lookup read from it.
     */
    private var dataMap: HashMap<String, Any?>? = null
    /**
     * Main record values: the first source row in the list overload, or the main-table map in the
     * map overload. Its regCode feeds several bottom-bar requests.
     */
    private var mainTabMap: HashMap<String, Any>? = null
    /**
     * One map per sub-record; entry i pairs with dataList section i + 1, which is why scan
     * handling reads entry subId - 1.
     */
    private var subTabMapList: List<HashMap<String, Any>>? = null
    /**
     * Section list handed to the adapter: index 0 is the main HEADER whose childList holds the
     * main fields, and later entries are sub-record HEADER sections.
     */
    private val dataList: MutableList<FormSub> = mutableListOf()
    /**
     * Template fields that belong to sub tables. It serves as the per-section template and as the
     * section length (size + 1) in position arithmetic; the list overload of showSourceSuccess
     * also appends up to four button rows to it.
     */
    private val addSubList: MutableList<FormSub> = mutableListOf()
    private var template: Template? = null
    /**
     * Adapter position of the row whose scan icon was tapped. It is held because the barcode comes
     * back later, through onActivityResult or showCheckDataSuccess.
     */
    private var scanPosition: Int = 0
    private var adapter: NewDocumentAdapter? = null
    /**
     * Data map from the last upload-image button event; compressPicture reads its regCode and
     * repeatedTimes when it uploads the photo.
     */
    private var currentData: HashMap<String, Any?>? = null
    /**
     * Text entered in the manual meter dialog; it is set before saveData runs so the presenter can
     * read it through getWeigh.
     */
    private var weigh: String? = null
    override fun getWeigh(): String? {
        return weigh
    }

    /**
     * Throws a NullPointerException until a bottom-bar button has set menu.
     */
    override fun getMenu(): Menu {
        return menu!!
    }

    override fun getOnPageTemplate(): Template {
        return onPageTemplate!!
    }

    override fun getDataMap(): HashMap<String, Any?> {
        return dataMap!!
    }

    override fun getMainTabMap(): HashMap<String, Any>? {
        return mainTabMap
    }

    override fun getSubTabMapList(): List<HashMap<String, Any>>? {
        return subTabMapList
    }

    override fun getDataList(): MutableList<FormSub> {
        return dataList
    }

    /**
     * Non-null only after showTemplateSuccess has accepted a template that has form fields.
     */
    override fun getTemplate(): Template {
        return template!!
    }

    override fun getParticipateList(): MutableList<Access> {
        return participateList!!
    }

    override fun getLayoutId(): Int {
            return R.layout.activity_handheld_detail
        }

    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }

    override fun createPresenter(): HandheldDetailPresenter {
        return HandheldDetailPresenter()
    }

    /**
     * All three extras are required: missing title or template fails the non-null assertions, and
     * dataMap is an unchecked cast of the serialized map.
     */
    override fun getBundleExtras(extras: Bundle?) {
        title = extras!!.getString("title")!!
        onPageTemplate = extras.getParcelable<Template>("template")!!
        dataMap = extras.getSerializable("dataMap") as HashMap<String, Any?>
    }

    /**
     * Registers for EventBus (onDestroy unregisters), sets up the list and starts the loading
     * chain with getTemplate. The chain continues in showTemplateSuccess.
     */
    override fun initViewAndData() {
        EventBus.getDefault().register(this)
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)

        top_bar.setTitle(title!!)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            this.finish()
        }
        adapter = NewDocumentAdapter()
        recyclerview.adapter = adapter!!
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        showLoading()
        mPresenter?.getTemplate()

        // On devices where BrandUtil.isUnknown holds, the print helper is set up here; the
        // assayPrint button checks the same flag before it calls prints.
        if (BrandUtil.isUnknown) {
            PrintUtils.initPrintUtils(this)
            Handler().postDelayed({
                val buffer = byteArrayOf()
                PrintUtils.send(buffer)
                PrintUtils.send(buffer)
            }, 2500)
        }
    }

    /**
     * Only the four registered child views produce callbacks. The position passed is the adapter
     * position, which the handlers treat as an index into adapter.data.
     */
    override fun initClick() {
        adapter!!.addChildClickViewIds(
                R.id.tv_value,
                R.id.iv_scan,
                R.id.iv_true,
                R.id.iv_false
        )
        adapter!!.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_value -> itemClick(position)
                R.id.iv_true -> itemRbtrueClick(position)
                R.id.iv_false -> itemRbfalseClick(position)
                R.id.iv_scan -> {
                    // Stored before anything starts, because the scan result is delivered
                    // asynchronously and has to be written back to this row.
                    scanPosition = position
                    // Handset devices use the in-app scanner with the template and type "scan",
                    // and the result returns under REQUEST_SCAN. Other devices first request the
                    // camera permission through a callback object that receives this activity.
                    if (BrandUtil.isHandset()) {
                        val intent = Intent(mActivity, HandheldScanCodeActivity::class.java)
                        intent.putExtra("template", template!!)
                        intent.putExtra("type", "scan")
                        startActivityForResult(intent, REQUEST_SCAN)
                    } else {
                        XXPermissions.with(mActivity)
                                .permission("android.permission.CAMERA")
                                .request(HandheldDetailPermissionCallback(this))
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * A null template or one without form fields shows the empty state and stops the chain.
     * Otherwise the template is kept and participants are requested next.
     */
    override fun showTemplateSuccess(template: Template?) {
        if (template?.formSubList.isNullOrEmpty()) {
            showEmpty(R.string.loading_no_template_data)
            return
        }

        this.template = template

        mPresenter?.getParticipate()
    }

    /**
     * Retry repeats only the template request; a later success runs the rest of the chain again.
     */
    override fun showTemplateFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getTemplate()
        }
    }

    /**
     * A null result is stored as an empty list so getParticipateList cannot throw after this
     * point; the source request follows.
     */
    override fun showParticipateSuccess(participateList: MutableList<Access>?) {
        if (participateList == null) {
            this.participateList = mutableListOf()
        } else {
            this.participateList = participateList
        }

        mPresenter?.getSource()
    }

    override fun showParticipateFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getParticipate()
        }
    }

    /**
     * Builds the form from the first source row. Its confirmWeighSubVoList becomes subTabMapList,
     * and the two lists are cleared so a reload (REQUEST_REFRESH or a row-button success) rebuilds
     * them rather than appending.
     */
    override fun showSourceSuccess(list: MutableList<HashMap<String, Any>>?) {
        if (list.isNullOrEmpty()) {
            showEmpty(R.string.loading_source_error)
            return
        }
        dataList.clear()
        addSubList.clear()
        mainTabMap = list[0]
        subTabMapList = mainTabMap?.get("confirmWeighSubVoList") as MutableList<HashMap<String, Any>>?
        val mainTabList = mutableListOf<FormSub>()
        val calculateList = mutableListOf<String>()
        val calculatePositionList = mutableListOf<Calculate>()

        //设置默认值
        template!!.mcFlag?.forEach {
            // mainTabName ends up as the customTable of the last entry with seq -1. If there is no
            // such entry it keeps its earlier value, which is null on first load.
            if (it.seq == -1) {
                mainTabName = it.customTable
            }
        }
        // Template FormSub objects are changed in place here, so defaults set now carry into the
        // copies made for each sub-section below.
        for (item in template!!.formSubList.orEmpty()) {
            //单选 多选默认选第一项
            if (("SELECT" == item.formSubmitType || "SINGLE_ELECTION" == item.formSubmitType || "MULTIPLE_SELECTION" == item.formSubmitType) && item.irequired) {
                if (!item.options.isNullOrEmpty()) {
                    item.defaultValue = item.options!![0].label
                    item.submitValue = item.options!![0].value
                }
            }
            // Date and time fields have their default reformatted by
            // TemplateHelper.dateConversion, and the submit value follows the displayed value.
            if ("DATA_BOX_TIM" == item.formSubmitType || "TIME_BOX_TIM" == item.formSubmitType) {
                item.defaultValue = TemplateHelper.dateConversion(item.defaultValue)
                item.submitValue = item.defaultValue
            }
            // A sub field's formula is recorded together with its index in addSubList, so
            // calculateList and calculatePositionList stay aligned entry for entry.
            if (item.customTable != mainTabName) {
                addSubList.add(item)
                if (!item.calculate.isNullOrEmpty()) {
                    calculateList.add(item.calculate!!)
                    calculatePositionList.add(Calculate("sub", addSubList.size - 1))
                }
            } else {
                // Main fields take their value from mainTabMap. For ENUM fields the stored value
                // is matched against option values to show the label, and when no option matches
                // the earlier default stays. Other types overwrite the default, including the
                // first-option default set above.
                val defVal = TemplateHelper.getTransString(mainTabMap?.get(item.fieldName))
                if ("ENUM" == item.fieldType) {
                    item.options?.forEach {
                        if (it.value == defVal) {
                            item.defaultValue = it.label
                            item.submitValue = it.value
                        }
                    }
                } else {
                    item.defaultValue = defVal
                    item.submitValue = item.defaultValue
                }
                mainTabList.add(item)
                if (!item.calculate.isNullOrEmpty()) {
                    calculateList.add(item.calculate!!)
                    // Calculate("main", index) records where the field sits in mainTabList, which
                    // matches its position under the main header.
                    calculatePositionList.add(Calculate("main", mainTabList.size - 1))
                }
            }
        }
        //赋值计算设置
        settingCalculate(mainTabList, calculateList, calculatePositionList)

        // The main fields become the children of a single HEADER section at dataList index 0.
        val header = FormSub()
        header.formSubmitType = "HEADER"
        header.childList.addAll(mainTabList)
        dataList.add(header)

        // Whether these page menus exist decides if each sub-section gets a confirm button row and
        // a detail row.
        val logMenu = MenuHelper.getMenu("siteOperation", onPageTemplate!!.menuList)
        val detailMenu = MenuHelper.getMenu("to-detail", onPageTemplate!!.menuList)

        // One hidden-deletable HEADER section is built per sub-record. fieldExplain is the detail
        // label plus the current dataList size, so the first sub-section is numbered 1.
        if (addSubList.isNotEmpty()) {
            var num = 0
            for (tabInfo in subTabMapList.orEmpty()) {
                val form = FormSub()
                form.formSubmitType = "HEADER"
                form.ihidden = true
                form.iHiddenDelete = true
                form.fieldExplain = getString(R.string.newDocumentActivity_detail) + dataList.size

                form.childList.apply {
                    for (item in addSubList) {
                        // Button rows are skipped because this loop appends them to addSubList
                        // itself; each section gets its own button rows further down.
                        if (item.formSubmitType == "HANDHELD_BTNS") continue
                        // The shared template item is filled with this record's values and then
                        // copied, so each section holds its own FormSub snapshot.
                        val defVal = TemplateHelper.getTransString(tabInfo[item.fieldName])
                        if ("ENUM" == item.fieldType) {
                            item.options?.forEach {
                                if (it.value == defVal) {
                                    item.defaultValue = it.label
                                    item.submitValue = it.value
                                }
                            }
                        } else {
                            item.defaultValue = defVal
                            item.submitValue = item.defaultValue
                        }
                        add(item.copy())
                    }
                }

                (tabInfo["confirmSubButs"] as MutableList<String>?)?.let {
                    // A button row is added only when the record lists confirmSubButs and a
                    // siteOperation menu exists. The row keeps those keys, and handheldBtn later
                    // picks one by childPosition.
                    if (it.isNotEmpty() && logMenu != null) {
                        form.childList.add(FormSub().apply {
                            formSubmitType = "HANDHELD_BTNS"
                            confirmSubButs = it
                            if (this@HandheldDetailActivity.title!!.contains("")) isOnConfirmation = true
                        })
                        // The counter is not reset for each record, so at most four button rows in
                        // total are appended to addSubList. Each one raises formLen in later
                        // position arithmetic. For example, with both menus present, the first two
                        // records add two rows each and later records add none.
                        if (num < 4) {
                            num += 1
                            addSubList.add(form.childList.last())
                        }
                    }
                }
                // The detail row carries the to-detail menu as confirmDetail. The
                // event_handheld_detail branch in onEvent opens FormSubActivity for a section.
                detailMenu?.let {
                    form.childList.add(FormSub().apply {
                        formSubmitType = "HANDHELD_BTNS"
                        confirmDetail = it
                        if (this@HandheldDetailActivity.title!!.contains("")) isOnConfirmation = true
                    })
                    if (num < 4) {
                        num += 1
                        addSubList.add(form.childList.last())
                    }
                }
                dataList.add(form)
            }
        }
        // The bottom bar is built only once (see initBottomBtn). The loading state is cleared
        // before the adapter gets the rebuilt list.
        initBottomBtn()
        showComplete()
        adapter!!.setList(dataList)
    }

    /**
     * Map-shaped source. The seq -1 entry chooses the main map, which is the whole source when
     * mcFlag has a single entry and otherwise the entry under its customTable. Every other entry
     * replaces subTabMapList, so the last one wins.
     */
    override fun showSourceSuccess(source: HashMap<String, Any>) {
        //主表
        template!!.mcFlag?.forEach {
            if (it.seq == -1) {
                mainTabName = it.customTable
                mainTabMap = if (template!!.mcFlag?.size == 1) {
                    source
                } else {
                    source[it.customTable] as HashMap<String, Any>?
                }
            } else {
                subTabMapList = source[it.customTable] as List<HashMap<String, Any>>?
            }
        }
        val mainTabList = mutableListOf<FormSub>()
        // A local list that hides the field of the same name. Position arithmetic elsewhere keeps
        // reading the field, and this path wires no formulas and adds no button rows.
        val addSubList = mutableListOf<FormSub>()
        //设置默认值
        for (item in template!!.formSubList.orEmpty()) {
            //单选 多选默认选第一项
            if (("SELECT" == item.formSubmitType || "SINGLE_ELECTION" == item.formSubmitType || "MULTIPLE_SELECTION" == item.formSubmitType) && item.irequired) {
                if (!item.options.isNullOrEmpty()) {
                    item.defaultValue = item.options!![0].label
                    item.submitValue = item.options!![0].value
                }
            }
            if ("DATA_BOX_TIM" == item.formSubmitType || "TIME_BOX_TIM" == item.formSubmitType) {
                item.defaultValue = TemplateHelper.dateConversion(item.defaultValue)
                item.submitValue = item.defaultValue
            }
            if (item.customTable != mainTabName) {
                addSubList.add(item)
            } else {
                val defVal = TemplateHelper.getTransString(mainTabMap?.get(item.fieldName))
                if ("ENUM" == item.fieldType) {
                    item.options?.forEach {
                        if (it.value == defVal) {
                            item.defaultValue = it.label
                            item.submitValue = it.value
                        }
                    }
                } else {
                    item.defaultValue = defVal
                    item.submitValue = item.defaultValue
                }
                mainTabList.add(item)
            }
        }
        val header = FormSub()
        header.formSubmitType = "HEADER"
        header.childList.addAll(mainTabList)
        dataList.add(header)
        // Same fill rules as the list overload: each sub map gets a HEADER section holding copies
        // of the sub fields with that record's values.
        if (addSubList.isNotEmpty()) {
            for (map in subTabMapList.orEmpty()) {
                val form = FormSub()
                form.formSubmitType = "HEADER"
                form.ihidden = true
                form.iHiddenDelete = true
                form.fieldExplain = getString(R.string.newDocumentActivity_detail) + dataList.size
                for (item in addSubList) {
                    val defVal = TemplateHelper.getTransString(map[item.fieldName])
                    if ("ENUM" == item.fieldType) {
                        item.options?.forEach {
                            if (it.value == defVal) {
                                item.defaultValue = it.label
                                item.submitValue = it.value
                            }
                        }
                    } else {
                        item.defaultValue = defVal
                        item.submitValue = item.defaultValue
                    }
                    form.childList.add(item.copy())
                }
                dataList.add(form)
            }
        }
        initBottomBtn()
        showComplete()
        adapter!!.setList(dataList)
    }

    /**
     * Called once the presenter's barcode check has succeeded. The barcode goes into the row at
     * scanPosition, and the adapter is notified at that position shifted by its header layout
     * count.
     */
    override fun showCheckDataSuccess(barcodeStr: String?) {
        (adapter!!.data[scanPosition] as FormSub).defaultValue = barcodeStr
        (adapter!!.data[scanPosition] as FormSub).submitValue = barcodeStr
        adapter!!.notifyItemRangeChanged(scanPosition + adapter!!.headerLayoutCount, 1)
    }

    override fun showSourceFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getSource()
        }
    }

    override fun closePage() {
        finish()
    }

    /**
     * After a row-button request succeeds, the source is fetched again so the whole form is
     * rebuilt from fresh data.
     */
    override fun showHandheldBtnInterfaceSuccess() {
        showLoading()
        mPresenter?.getSource()
    }

    /**
     * Confirming the tips dialog returns RESULT_OK to the caller and closes the screen; cancelling
     * only closes the dialog.
     */
    override fun showTisDialogSuccess(msg: String?) {
        TipsDialog(this).setTitle("").setContent(msg)
                .setCancelable(true).showDialog(object : TipsDialog.OnTipsDialogListener {
                    override fun onConfirmListener() {
                        setResult(RESULT_OK)
                        finish()
                    }

                    override fun onCancelListener() {
                    }
                })
    }

    /**
     * Delivered on the main thread. The payload map must hold "position" (and "childPosition" for
     * row buttons) as Int, or the casts throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: EventBean<HashMap<String, Any?>?>) {
        when (data.code) {
            "event_calculate" -> {
                calculate(data.data!!["position"] as Int)
            }
            "event_handheld_btn" -> {
                handheldBtn(data.data!!["position"] as Int, data.data!!["childPosition"] as Int)
            }
            "event_handheld_detail" -> {
                // subId is the 1-based sub-section that holds the position. With 5 main fields and
                // 4 sub fields, headerLength is 6 and formLen is 5; position 12 gives count 7, 7 /
                // 5 = 1 with remainder 2, so subId becomes 2.
                val position = data.data!!["position"] as Int
                val headerLength = dataList[0].childList.size + 1
                val formLen = addSubList.size + 1
                val count = position - (headerLength - 1)
                var subId = count / formLen
                if (count % formLen > 0) {
                    subId += 1
                }
                // index comes from a separate formula over the same position and chooses the
                // dataList section whose children are copied below.
                val index = (position - dataList[0].childList.size) / (addSubList.size - 3 + 1)

                val logMenu = MenuHelper.getMenu("siteOperation", onPageTemplate!!.menuList)
                val detailMenu = MenuHelper.getMenu("to-detail", onPageTemplate!!.menuList)

                val arrayList = dataList[index].childList.map {
                    it.copy()
                }.toMutableList()
                // The last copied child is dropped before the list is sent. FormSubActivity also
                // receives the main fields, mainTabMap, both menus and subId as cPosition, and its
                // OK result reloads the source through REQUEST_REFRESH.
                arrayList.removeAt(arrayList.size - 1)
                val intent = Intent(mActivity, FormSubActivity::class.java)
                intent.putExtra("siteOperationMenu", logMenu)
                intent.putExtra("detailMenu", detailMenu)
                intent.putExtra("mainTabMap", mainTabMap)
                intent.putExtra("cPosition", subId)
                intent.putExtra("mainList", ArrayList(dataList[0].childList))
                intent.putExtra("formSubList", ArrayList(arrayList))
                startActivityForResult(intent, REQUEST_REFRESH)
            }
            "event_handheld_write_sample_card" -> {
                // Passes a snapshot ArrayList of every section to the NFC screen to write a sample
                // card. No result is requested.
                val intent = Intent(mActivity, HandheldNfcActivity::class.java)
                intent.putExtra("template", onPageTemplate!!)
                intent.putExtra("type", "handheldWriteSampleCar")
                intent.putExtra("dataList", ArrayList(dataList) as Serializable)
                startActivity(intent)
            }
        }
    }

    /**
     * The button key is taken from the tapped row's confirmSubButs at cPosition. index chooses
     * which section is copied for the summary and is the value handed to the presenter.
     */
    private fun handheldBtn(position: Int, cPosition: Int) {
        val index = (position - dataList[0].childList.size) / (addSubList.size - 3 + 1)
        val headerLength = dataList[0].childList.size + 1
        val formLen = addSubList.size + 1
        val count = position - (headerLength - 1)
        val subId = count / formLen
        val form = count % formLen
        val item: FormSub = adapter!!.data[position] as FormSub
        val key = item.confirmSubButs!![cPosition]
        val arrayList: MutableList<FormSub> = dataList[index].childList.map {
            it.copy()
        }.toMutableList()
        // Both single-exit keys ask for confirmation first. Only the second dialog action calls
        // the presenter; the first only dismisses the dialog.
        if (key == "SINGLE_WEIGH") {
            QMUIDialog.MessageDialogBuilder(mActivity)
                    .setTitle("")
                    .setMessage("请确定是否重车出厂")
                    .addAction("") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .addAction("") { dialog, _ ->
                        dialog.dismiss()
                        mPresenter?.handheldBtnInterface(index, key)
                    }.show()
        } else if (key == "SINGLE_EMPTY") {
            QMUIDialog.MessageDialogBuilder(mActivity)
                    .setTitle("")
                    .setMessage("请确定是否空车出厂？")
                    .addAction("") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .addAction("") { dialog, _ ->
                        dialog.dismiss()
                        mPresenter?.handheldBtnInterface(index, key)
                    }.show()
        } else if (key == "CONFIRM") {
            if ("2025_site_alpha" == "2024_site_beta") {
                // The confirmation text is built from the defaultValue of named fields in the
                // copied section. Each matched field needs a non-null value, or the non-null
                // assertion throws before the dialog appears.
                if (dataMap!!["busiType"] == "") {
                    var invName = ""
                    var name = ""
                    var company = ""
                    var number = ""
                    arrayList.forEach {
                        if (it.fieldName == "deNums") {
                            number = it.defaultValue!!
                        }
                        if (it.fieldName == "reCompanyName") {
                            company = it.defaultValue!!
                        }
                        if (it.fieldName == "invName") {
                            invName = it.defaultValue!!
                        }
                        if (it.fieldName == "model") {
                            name = it.defaultValue!!
                        }
                    }
                    QMUIDialog.MessageDialogBuilder(mActivity)
                            .setTitle("")
                            .setMessage("" + company + "" + invName + "" + name + "" + number)
                            .addAction("") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .addAction("") { dialog, _ ->
                                dialog.dismiss()
                                mPresenter?.handheldBtnInterface(index, key)
                            }.show()
                } else if (dataMap!!["busiType"] == "") {
                    var weight = ""
                    var invName = ""
                    var name = ""
                    var impurity = ""
                    var company = ""
                    var packWeight = ""
                    arrayList.forEach {
                        if (it.fieldName == "deductImpurity") {
                            impurity = it.defaultValue!!
                        }
                        if (it.fieldName == "deductWater") {
                            weight = it.defaultValue!!
                        }
                        if (it.fieldName == "deCompanyName") {
                            company = it.defaultValue!!
                        }
                        if (it.fieldName == "invName") {
                            invName = it.defaultValue!!
                        }
                        if (it.fieldName == "model") {
                            name = it.defaultValue!!
                        }
                        if (it.fieldName == "deductPack") {
                            packWeight = it.defaultValue!!
                        }
                    }
                    QMUIDialog.MessageDialogBuilder(mActivity)
                            .setTitle("")
                            .setMessage("" + weight + "" + impurity + "" + packWeight + "" + company + "" + invName + "" + name)
                            .addAction("") { dialog, _ ->
                                dialog.dismiss()
                            }
                            .addAction("") { dialog, _ ->
                                dialog.dismiss()
                                mPresenter?.handheldBtnInterface(index, key)
                            }.show()
                }
            } else {
                //正常确定操作
                mPresenter?.handheldBtnInterface(index, key)
            }
        } else {
            // Any other key is sent to the presenter without a prompt.
            mPresenter?.handheldBtnInterface(index, key)
        }
    }


    /**
     * Recomputes every formula attached to the field at position, writes each result into its
     * target field and notifies that row. The section index and subId come from the same position
     * arithmetic as the detail event.
     */
    private fun calculate(position: Int) {
        val headerLength = dataList[0].childList.size + 1
        val formLen = addSubList.size + 1
        val count = position - (headerLength - 1)
        var subId = count / formLen
        if (count % formLen > 0) {
            subId += 1
        }
        val index = (position - dataList[0].childList.size) / (addSubList.size - 3 + 1)
        val item: FormSub = adapter!!.data[position] as FormSub
        // Each entry is a map built by settingCalculate: target position and table, update type,
        // and the term list with positions already resolved.
        for (root in item.calculateList!!) {
            val updatePosition = root["updatePosition"] as Int
            val updateType = root["updateType"] as Int
            val updateTable = root["updateTable"] as String
            val calculates = root["calculate"] as MutableList<Calculate>
            var calculate = ""
            // Type 1 adds one term across every sub-section. With two sub-sections holding 3 and
            // an empty value, the string becomes "+3+0", and dropping the first character gives
            // "3+0".
            if (updateType == 1) {
                for (term in calculates) {
                    for (j in 0 until dataList.size) {
                        if (j == 0) continue
                        val formItem = dataList[j].childList[term.position]
                        calculate += if (formItem.defaultValue.isNullOrEmpty()) "+0" else {
                            "+${formItem.defaultValue}"
                        }
                    }
                }
                calculate = calculate.substring(1)
            } else if (updateType == 2) {
                // Type 2 builds an expression from the terms in order. A term without customTable
                // adds its fieldName text as it stands; other terms add their field's value from
                // the main section or from section index, or 0 when empty.
                for (term in calculates) {
                    if (term.customTable.isNullOrEmpty()) {
                        calculate += term.fieldName
                    } else {
                        val formItem = if (term.customTable == mainTabName) {
                            dataList[0].childList[term.position]
                        } else {
                            dataList[index].childList[term.position]
                        }
                        calculate += if (formItem.defaultValue.isNullOrEmpty()) 0 else {
                            formItem.defaultValue
                        }
                    }
                }
            }
            var formItem: FormSub? = null
            var offset = 0
            // A main target's row offset is updatePosition + 1, because the main header row sits
            // at offset 0.
            if (updateTable == "main") {
                formItem = dataList[0].childList[updatePosition]
                val value = formatValue(formItem, calculate)
                //原值为空且计算结果为0时不回填
                if (formItem.defaultValue.isNullOrEmpty() && value == 0.0) continue
                // The evaluated number is written as text with trailing zeros removed, and
                // submitValue follows it.
                formItem.defaultValue = subZeroAndDot(value.toDouble())
                formItem.submitValue = formItem.defaultValue
                offset = 0 + updatePosition + 1
            } else if (updateTable == "sub") {
                formItem = dataList[subId].childList[updatePosition]
                val value = formatValue(formItem, calculate)
                //原值为空且计算结果为0时不回填
                if (formItem.defaultValue.isNullOrEmpty() && value == 0.0) continue
                formItem.defaultValue = subZeroAndDot(value.toDouble())
                formItem.submitValue = formItem.defaultValue
                // A sub target's row offset skips the main block and the earlier sections. With
                // headerLength 6, formLen 5, subId 2 and updatePosition 1, the offset is 6 + 5 + 1
                // + 1 = 13.
                offset = 0 + headerLength + (subId - 1) * formLen + 1 + updatePosition
            }
            // The adapter is notified at the offset plus its header layout count.
            adapter!!.notifyItemRangeChanged(offset + adapter!!.headerLayoutCount, 1)
            // When the updated field itself feeds other formulas, a new event_calculate is posted
            // with its offset, so chains of dependent fields keep updating until they reach a
            // field with no formulas.
            formItem?.let {
                if (formItem.calculateList.isNullOrEmpty()) return@let
                val eventBean = EventBean<HashMap<String, Any>>()
                val eventMap = HashMap<String, Any>()
                eventMap["position"] = offset
                eventBean.code = "event_calculate"
                eventBean.data = eventMap
                EventBus.getDefault().post(eventBean)
            }
        }
    }

    /**
     * 去掉小数末尾多余的0
     */
    private fun subZeroAndDot(d: Double): String {
        // Only strings that contain a point are trimmed. For 3.0, toString gives "3.0", the
        // trailing zero goes to leave "3.", then the point goes to leave "3"; 12.5 stays "12.5".
        var s = d.toString()
        if (s.indexOf(".") > 0) {
            s = Regex("0+?$").replace(s, "")
            s = Regex("[.]$").replace(s, "")
        }
        return s
    }

    /**
     * 计算数据转化
     *
     */
    private fun formatValue(formItem: FormSub, calculate: String): Double {
        // The field's value-format example sets the number of decimals, rounded half up; with
        // "1.00", a result of 1.23456 becomes 1.23. Any other or missing format keeps the full
        // evaluated value.
        val value = when (formItem.cgValFormat?.valFormatExample) {
            "1.0000" -> BigDecimal(MathEvalUtil.eval(calculate)).setScale(4, BigDecimal.ROUND_HALF_UP).toDouble()
            "1.000" -> BigDecimal(MathEvalUtil.eval(calculate)).setScale(3, BigDecimal.ROUND_HALF_UP).toDouble()
            "1.00" -> BigDecimal(MathEvalUtil.eval(calculate)).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
            "1.0" -> BigDecimal(MathEvalUtil.eval(calculate)).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
            else -> BigDecimal(MathEvalUtil.eval(calculate)).toDouble()
        }
        return value
    }

    /**
     * Turns each formula string into a map and attaches it to every field that one of its terms
     * names, so editing that field can trigger calculate. The entries of calculateList and
     * calculatePositionList pair up by index.
     */
    private fun settingCalculate(mainTabList: MutableList<FormSub>, calculateList: MutableList<String>, calculatePositionList: MutableList<Calculate>) {
        for (i in calculateList.indices) {
            val calculate = calculateList[i]
            val calculateFormula = HashMap<String, Any>()
            // A JSON object means a type 1 formula whose term list is the JSON string under its
            // "fieldName" key; any other value is parsed as a term list for a type 2 formula.
            val jsonValue = JSONTokener(calculate).nextValue()
            val calculates: MutableList<Calculate>
            if (jsonValue is JSONObject) {
                calculateFormula["updateType"] = 1
                val termsJson = jsonValue.optString("fieldName")
                val result = object : TypeToken<MutableList<Calculate>>() {}
                calculates = Gson().fromJson(termsJson, result.type)
            } else {
                calculateFormula["updateType"] = 2
                val result = object : TypeToken<MutableList<Calculate>>() {}
                calculates = Gson().fromJson(calculate, result.type)
            }
            // Target position and table ("main" or "sub") come from the entry recorded during the
            // field split.
            calculateFormula["updatePosition"] = calculatePositionList[i].position
            calculateFormula["updateTable"] = calculatePositionList[i].customTable!!
            for (j in calculates.indices) {
                val term = calculates[j]
                // Terms without customTable get no position and no attachment; they only add their
                // text to type 2 expressions.
                if (!term.customTable.isNullOrEmpty()) {
                    // Terms are matched by fieldName in mainTabList or addSubList. A match sets
                    // the term's position to that index and adds the formula map to the matched
                    // field's calculateList; if a term names field X at main index 3, editing
                    // mainTabList[3] triggers the formula.
                    if (term.customTable == mainTabName) {
                        for (k in mainTabList.indices) {
                            val formItem = mainTabList[k]
                            if (term.fieldName == formItem.fieldName) {
                                term.position = k
                                calculateFormula["calculate"] = calculates
                                if (formItem.calculateList == null) {
                                    formItem.calculateList = mutableListOf()
                                }
                                (formItem.calculateList as MutableList<HashMap<String, Any>>).add(calculateFormula)
                            }
                        }
                    } else {
                        for (k in addSubList.indices) {
                            val formItem = addSubList[k]
                            if (term.fieldName == formItem.fieldName) {
                                term.position = k
                                calculateFormula["calculate"] = calculates
                                if (formItem.calculateList == null) {
                                    formItem.calculateList = mutableListOf()
                                }
                                (formItem.calculateList as MutableList<HashMap<String, Any>>).add(calculateFormula)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the bar only if the page has "detail" menus and the bar is not yet visible, so source
     * reloads do not register the listener again.
     */
    private fun initBottomBtn() {
        val buttonList = MenuHelper.getMenuLocationList("detail", onPageTemplate!!.menuList)
        if (!buttonList.isNullOrEmpty() && form_buttons_view.visibility != View.VISIBLE) {
            form_buttons_view.visibility = View.VISIBLE
            form_buttons_view.setButtonType(FormButtonsView.BUTTON_TYPE_DETAIL).setNumColumns(3)
                    .setOnSelectedListener(object : OnSelectedListener<Menu> {
                        override fun onSelected(t: Menu) {
                            // Kept in menu so getMenu, the NFC result and the photo upload can
                            // reach the tapped button later.
                            menu = t
                            val dataMap = HashMap<String, Any?>()
                            val dataList = mutableListOf<HashMap<String, Any>>()
                            for (item in this@HandheldDetailActivity.dataList[0].childList) {
                                dataMap[item.fieldName!!] = item.submitValue
                            }
                            // Button event data is resolved against a one-element list that holds
                            // mainTabMap.
                            dataList.add(this@HandheldDetailActivity.mainTabMap!!)
                            val btnEvent = MenuHelper.getBtnEventData(menu!!, dataList)
                            // First dispatches on the event type that MenuHelper derives from the
                            // menu, then on the menu's own checks and buttonCode; a menu matching
                            // nothing falls through to saveData.
                            if (btnEvent?.event == BtnEvent.BTN_EVENT_INTERFACE) {
                                mPresenter?.btnInterface(btnEvent!!.data as Observable<BaseResult<HashMap<String, Any>>>)
                            } else if (btnEvent?.event == BtnEvent.BTN_EVENT_UPLOAD_IMG) {
                                currentData = btnEvent!!.data as HashMap<String, Any?>
                                // An upload event without a repeatedTimes key only shows a dialog;
                                // with the key, the photo source sheet opens.
                                if (currentData?.containsKey("repeatedTimes") == false) {
                                    QMUIDialog.MessageDialogBuilder(mActivity)
                                            .setTitle("")
                                            .setMessage("")
                                            .addAction("") { dialog, _ -> dialog.dismiss() }
                                            .addAction(0, "", 0) { dialog, _ -> dialog.dismiss() }
                                            .create(R.style.QMUI_Dialog).show()
                                } else {
                                    showSimpleBottomSheetList()
                                }
                            } else if (btnEvent?.event == BtnEvent.BTN_EVENT_VIEW_IMG) {
                                showImgView(btnEvent!!)
                            } else if (MenuHelper.isSampleCard(t)) {
                                //IC卡二维码赋值
                                val intent = Intent(mActivity, HandheldNfcActivity::class.java)
                                // Opens the NFC screen to read a card string; the result goes to
                                // the presenter together with this menu under REQUEST_NFC.
                                intent.putExtra("type", "cardStr")//初值刷入
                                startActivityForResult(intent, REQUEST_NFC)
                            } else if (MenuHelper.isUpdate(t)) {
                                //编辑跳转
                                val intent = Intent(mActivity, NewDocumentActivity::class.java)
                                // Edit mode passes the first list template id, the tapped menu and
                                // mainTabMap; an OK result reloads the source.
                                intent.putExtra("", onPageTemplate!!.listSubList!![0].id)
                                intent.putExtra("menu", t)
                                intent.putExtra("dataMap", this@HandheldDetailActivity.mainTabMap as HashMap<String, Any?>)
                                startActivityForResult(intent, REQUEST_REFRESH)
                            } else if (MenuHelper.isManualMeter(t)) {
                                //手动表跳转
                                val builder = QMUIDialog.EditTextDialogBuilder(mActivity)
                                // The dialog closes only when the text is non-empty. The text is
                                // stored in weigh before saveData so the presenter can read it;
                                // empty input shows a toast and leaves the dialog open.
                                builder.setTitle("")
                                        .setPlaceholder("")
                                        .setInputType(InputType.TYPE_CLASS_TEXT)
                                        .addAction("") { dialog, _ -> dialog.dismiss() }
                                        .addAction("") { dialog, _ ->
                                            val text = builder.editText.text
                                            if (!text.isNullOrEmpty()) {
                                                dialog.dismiss()
                                                weigh = text.toString()
                                                mPresenter?.saveData()
                                            } else {
                                                ToastUtil.showShort("")
                                            }
                                        }
                                        .show()
                            } else if (t.buttonCode == "certificate" || t.buttonCode == "photoInfo") {
                                //查看图片
                                val observable: HashMap<String, Any?> = HashMap()
                                // The button config names which dataMap key holds the file id; the
                                // id and display type go to PhotoInfoActivity.
                                val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
                                observable["fileId"] = this@HandheldDetailActivity.dataMap!![btnInfo.fileId]
                                observable["type"] = btnInfo.type
                                val intent = Intent(mActivity, PhotoInfoActivity::class.java)
                                intent.putExtra("observable", observable)
                                intent.putExtra("btnInfo", btnInfo)
                                startActivity(intent)
                            } else if (t.buttonCode == "updateHand") {
                                //修改数据并计量
                                mPresenter?.saveData()
                            } else if (t.buttonCode == "assayPrint") {
                                //打印
                                val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
                                //打印条码
                                val sampleNo = if (btnInfo.printCode.isNullOrEmpty()) "sampleCode" else btnInfo.printCode!!
                                //打印宽度
                                val sampleWidth = if (btnInfo.width == null || btnInfo.width == 0) 290 else btnInfo.width!!
                                //打印高度Height
                                val sampleHeight = if (btnInfo.height == null || btnInfo.height == 0) 290 else btnInfo.height!!
                                // The printed value comes from the first sub-record under
                                // printCode, which defaults to "sampleCode"; width and height
                                // default to 290 when missing or 0. subTabMapList must hold a
                                // record or the non-null assertion throws.
                                if (BrandUtil.isUnknown) {
                                    prints(subTabMapList!![0][sampleNo].toString(), sampleWidth, sampleHeight, btnInfo.barcodeTypes)
                                } else {
                                    //非打印设备提示。
                                    QMUIDialog.MessageDialogBuilder(mActivity)
                                            .setTitle("")
                                            .setMessage("此设备不支持打印")
                                            .addAction("") { dialog, _ -> dialog.dismiss() }
                                            .addAction(0, "", 0) { dialog, _ -> dialog.dismiss() }
                                            .create(R.style.QMUI_Dialog).show()
                                }
                            } else if (t.buttonCode == "confirmAll") {
                                //批量确定
                                val btnInfo = MenuHelper.getBtnInfo(menu!!.buttonUrls)
                                // Batch confirm sends only mainTabMap's regCode to the URL and
                                // method from the button config.
                                val objectMap: HashMap<String, Any?> = hashMapOf(
                                        "regCode" to this@HandheldDetailActivity.mainTabMap!!["regCode"]
                                )
                                val btnEvent = BtnEvent<Any>().apply {
                                    event = BtnEvent.BTN_EVENT_INTERFACE
                                    data = UrlHelper.getBtnObservable(
                                            btnInfo.method,
                                            btnInfo.url, objectMap
                                    )
                                }
                                mPresenter?.btnInterface(btnEvent.data as Observable<BaseResult<HashMap<String, Any>>>)
                            } else if (t.buttonCode == "signIn") {
                                //签到
                                val btnInfo = MenuHelper.getBtnInfo(menu!!.buttonUrls)
                                // Sign-in sends a nested entity map built from mainTabMap's
                                // regCode with fixed prefix, source and type values, plus an
                                // entitysub map with deSuttleReal set to 0.
                                val objectMap: HashMap<String, Any?> = hashMapOf(
                                        "entity" to hashMapOf(
                                                "" to this@HandheldDetailActivity.mainTabMap!!["regCode"],
                                                "prefix" to "0101",
                                                "from" to "app",
                                                "type" to "reg_code"
                                        ),
                                        "entitysub" to hashMapOf(
                                                "deSuttleReal" to 0,
                                        )
                                )
                                val btnEvent = BtnEvent<Any>().apply {
                                    event = BtnEvent.BTN_EVENT_INTERFACE
                                    data = UrlHelper.getBtnObservable(
                                            btnInfo.method,
                                            btnInfo.url, objectMap
                                    )
                                }
                                mPresenter?.btnInterface(btnEvent.data as Observable<BaseResult<HashMap<String, Any>>>)
                            } else if (t.buttonCode == "transition" || t.buttonCode == "cancel_transition") {
                                //迁移
                                this@HandheldDetailActivity.rxLifeScope.launch(
                                        {
                                            // Runs inside rxLifeScope, which is bound to the
                                            // activity lifecycle. The start block shows the
                                            // loading dialog, the error block shows the exception
                                            // message, and the finish block hides the dialog.
                                            val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
                                            val objectMap: HashMap<String, Any?> = hashMapOf(
                                                    "regCode" to this@HandheldDetailActivity.mainTabMap!!["regCode"]
                                            )
                                            mPresenter?.btnInterface(UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, objectMap))
                                        },
                                        { ToastUtil.showShort(it.message) },
                                        { showLoadingDialog(getStringXml(R.string.loading), false) },
                                        { hideLoadingDialog() },
                                )
                            } else if (t.buttonCode == "siteOperation") {
                                // siteOperation calls saveDatas, while the default branch below
                                // calls saveData.
                                mPresenter?.saveDatas()
                            } else {
                                mPresenter?.saveData()
                            }
                        }
                    }).show(buttonList)
        }
    }


    /**
     * Boolean fields keep the text "false" in both the displayed and submitted value.
     */
    private fun itemRbfalseClick(position: Int) {
        val item = adapter!!.data[position] as FormSub
        item.defaultValue = "false"
        item.submitValue = "false"
        adapter!!.notifyItemChanged(position)
    }

    /**
     * The true choice writes "true" to both values and refreshes only this row.
     */
    private fun itemRbtrueClick(position: Int) {
        val item = adapter!!.data[position] as FormSub
        item.defaultValue = "true"
        item.submitValue = "true"
        adapter!!.notifyItemChanged(position)
    }

    /**
     * Rows with a null formSubmitType ignore taps; types not listed here are not editable by
     * tapping.
     */
    private fun itemClick(position: Int) {
        when ((adapter!!.data[position] as FormSub).formSubmitType ?: return) {
            "SINGLE_ELECTION", "SELECT", "MULTIPLE_SELECTION" -> {
                showChoicePickerView(position)
            }
            "TIME_BOX_TIM", "DATA_BOX_TIM" -> {
                showDatePickerView(position)
            }
            "AUTO_COMPLETE", "SEARCH_AUTOMATIC", "RESOURCE_CONTROLS", "RESOURCE_CONTROLS_MORE" -> {
                showBottomChoiceDialog(position)
            }
            else -> {

            }
        }

    }

    /**
     * The event data carries the request observable under "interface"; the presenter runs it with
     * a callback object that receives this data and the activity.
     */
    private fun showImgView(btnEvent: BtnEvent<*>) {
        val item = btnEvent.data as HashMap<*, *>
        mPresenter?.btnInterfaces(item["interface"]!! as Observable<BaseResult<HashMap<String, Any>>>, ShowImgViewCallback(item, this))
    }

    /**
     * 自定义查询弹框
     *
     */
    private fun showBottomChoiceDialog(position: Int) {
        // Opens the search dialog for a lookup field and merges the rows the user picks into the
        // form.
        val mainTab = dataList[0].childList
        var cPosition = 0
        var subOptionalSubTab: MutableList<FormSub>? = null
        val bodyLength = dataList[0].childList.size + 1
        // Positions beyond the main block are mapped to a section by assuming every section has as
        // many children as section 1. With 5 main fields (bodyLength 6) and 4 children in section
        // 1, position 13 gives (13 - 6) / 5 + 1 = 2.
        if (position >= bodyLength) {
            cPosition = (position - bodyLength) / (dataList[1].childList.size + 1) + 1
            subOptionalSubTab = dataList[cPosition].childList
        }
        val bottomChoiceDialog = BottomChoiceDialog(mActivity, mainTab, subOptionalSubTab, addSubList, adapter!!.data[position] as FormSub, dataList)
        bottomChoiceDialog.show()
        bottomChoiceDialog.setOnListener(object : BottomChoiceDialog.OnListener {
            override fun onSelected(formItem: MutableList<MutableList<FormSub>>?) {
                // Nothing picked only redraws the list.
                if (formItem.isNullOrEmpty()) {
                    adapter!!.notifyDataSetChanged()
                    return
                }

                //过滤与已有notoCode重复的数据
                for (x in this@HandheldDetailActivity.dataList.indices) {
                    val mainTab = this@HandheldDetailActivity.dataList[x].childList
                    for (y in mainTab.indices) {
                        val mainItem = mainTab[y]
                        if (mainItem.fieldName == "notoCode") {
                            val iterator = formItem.iterator()
                            while (iterator.hasNext()) {
                                if (iterator.next().any { it.fieldName == "notoCode" && mainItem.defaultValue == it.defaultValue }) {
                                    iterator.remove()
                                }
                            }
                        }
                    }
                }

                //添加到子表,header view
                for (index in formItem.indices) {
                    // The first group replaces the children of section cPosition, which is the
                    // main section when the tap was in the main area. Each further group is
                    // appended as a new HEADER section numbered by the current dataList size.
                    if (index == 0) {
                        dataList[cPosition].childList = formItem[index]
                        adapter!!.setList(dataList)
                    } else {
                        val form = FormSub()
                        form.formSubmitType = "HEADER"
                        form.fieldExplain = getString(R.string.newDocumentActivity_detail) + dataList.size
                        form.childList.addAll(formItem[index])
                        dataList.add(form)
                        adapter!!.addData(form)
                    }
                }
            }
        })
    }

    /**
     * 提示拍照方式选择
     *
     */
    private fun showSimpleBottomSheetList() {
        // The sheet has a single entry at position 0, which starts the camera; the built-in cancel
        // button only closes the sheet.
        QMUIBottomSheet.BottomListSheetBuilder(mActivity)
                .setGravityCenter(true)
                .setAddCancelBtn(true)
                .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                    dialog.dismiss()
                    when (position) {
                        0 -> startCamera()
                    }
                }
                .apply {
                    addItem("")
                }
                .build()
                .show()
    }

    /**
     * imgPath is set before the capture intent starts because the camera writes the picture there
     * and REQUEST_CAMERA compresses that path.
     */
    private fun startCamera() {
        XXPermissions.with(mActivity)
                .permission("android.permission.CAMERA")
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        imgPath = FileManager.getImagePath() + "/" + System.currentTimeMillis() + ".jpg"
                        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, "com.ixterel.enterprises.fileProvider", File(imgPath!!)))
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath!!)))
                        }
                        startActivityForResult(intent, REQUEST_CAMERA)
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        ToastUtil.showShort("")
                    }
                })
    }

    private fun startPhoto() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * Results other than RESULT_OK are ignored, so a cancelled scan, photo or child screen leaves
     * the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_PHOTO -> {
                    // A gallery pick is decoded and saved as a new timestamped JPEG under the app
                    // image path, so compression always works on a local file.
                    val uri = data!!.data
                    val bitmap = BitmapFactory.decodeStream(
                            mActivity.contentResolver.openInputStream(uri!!)
                    )
                    imgPath = FileManager.getImagePath() + "/" + System.currentTimeMillis() + ".jpg"
                    FileUtil.saveBitmap(bitmap!!, imgPath!!)
                    compressPicture(imgPath)
                }
                REQUEST_CAMERA -> compressPicture(imgPath)
                REQUEST_SCAN -> {
                    val barcodeStr = data?.getStringExtra("barcodeStr")

                    //columnWidth为1时先提交扫码结果校验
                    if ((adapter!!.data[scanPosition] as FormSub).columnWidth == "1") {
                        val bodyLength = dataList[0].childList.size + 1
                        val formLen = addSubList.size + 1
                        val count = scanPosition - (bodyLength - 1)
                        var subId = count / formLen
                        if (count % formLen > 0) {
                            subId += 1
                        }
                        val map: HashMap<String, Any?> = hashMapOf(
                                "code" to barcodeStr,
                                "weighSubId" to subTabMapList?.get(subId - 1)?.get("weighSubId")
                        )
                        val btnEvent = UrlHelper.getBtnObservable("post", "/measure/mm-pr-weigh/confirm/sweep-code", map)
                        mPresenter?.checkData(barcodeStr, btnEvent)
                    }
                    else {
                        (adapter!!.data[scanPosition] as FormSub).defaultValue = barcodeStr
                        (adapter!!.data[scanPosition] as FormSub).submitValue = barcodeStr
                        adapter!!.notifyItemRangeChanged(scanPosition + adapter!!.headerLayoutCount, 1)
                    }
                }
                REQUEST_NFC -> {
                    // A missing result intent passes a null card string; the presenter also
                    // receives the bottom-bar menu, which must have been set.
                    var cardStr: String? = null
                    if (data != null) {
                        cardStr = data.getStringExtra("cardStr")
                    }
                    mPresenter?.handheldBtnSampleInterface(cardStr, menu!!)
                }
                // After editing or the sub-record detail screen, the whole source is fetched
                // again.
                REQUEST_REFRESH -> {
                    showLoading()
                    mPresenter?.getSource()
                }
            }
        }
    }


    /**
     * Path of the image being captured or saved, shared between startCamera, onActivityResult and
     * compressPicture.
     */
    private var imgPath: String? = null
    /**
     * Luban compresses the image on its own schedule; the filter skips empty paths and GIFs. On
     * success the image is uploaded through the current menu's button request.
     */
    private fun compressPicture(path: String?) {
        Luban.with(mActivity)
                .load(path)
                .filter { path ->
                    !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"))
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                        showLoadingDialog(getStringXml(R.string.loading), false)
                    }

                    override fun onSuccess(file: File) {
                        val dataMap = HashMap<String, Any?>()
                        // The compressed file is sent inline as a JPEG data URI rather than as a
                        // multipart file.
                        dataMap["imgs"] = "data:image/jpeg;base64," + imageToBase64(file.absolutePath)
                        // The regCode sent is suffixed with repeatedTimes, so regCode R with
                        // repeatedTimes "2" becomes "R-2"; a missing or empty count gives "R-0".
                        val i = if (currentData?.containsKey("repeatedTimes") == true) {
                            val repeatedTimes = currentData?.get("repeatedTimes") as String?
                            if (repeatedTimes.isNullOrEmpty()) "0" else repeatedTimes
                        } else {
                            "0"
                        }
                        dataMap["busiId"] = currentData?.get("regCode")
                        dataMap["type"] = "CONFIRM"
                        dataMap["regCode"] = "${currentData?.get("regCode")}" + "-" + i

                        val btnInfo = MenuHelper.getBtnInfo(menu?.buttonUrls)
                        val btnEvent = UrlHelper.getBtnObservable(
                                btnInfo.method,
                                btnInfo.url, dataMap
                        )
                        mPresenter?.btnInterface(btnEvent)
                    }

                    // A compression failure hides the loading dialog and shows the exception
                    // message; nothing is uploaded.
                    override fun onError(e: Throwable?) {
                        hideLoadingDialog()
                        ToastUtil.showLong(e?.message)
                    }
                }).launch()
    }


    /***
     * 图片文件转为Base64字符串
     * @param path 图片路径
     * @return base64字符串
     */
    private fun imageToBase64(path: String): String? {
        // Returns null for an empty path or when reading fails, which makes the data URI above end
        // in "null".
        if (TextUtils.isEmpty(path)) {
            return null
        }
        var data: String? = null
        var inputStream: InputStream? = null
        try {
            inputStream = FileInputStream(path) //传入图片的文件
            // Reads the file in one call into a buffer sized from available().
            val bytes = ByteArray(inputStream.available())
            inputStream.read(bytes)
            // Base64.DEFAULT wraps the output with line breaks every 76 characters.
            data = Base64.encodeToString(bytes, Base64.DEFAULT)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return data
    }

    /**
     * 显示时间选择器
     */
    private fun showDatePickerView(position: Int) {
        // An existing value must match "yyyy-MM-dd HH:mm:ss", or parse throws; an empty value
        // opens the picker at the current time.
        val formSub: FormSub = adapter!!.data[position] as FormSub
        val selectedDate = Calendar.getInstance() //系统当前时间
        if (!formSub.defaultValue.isNullOrEmpty()) {
            selectedDate.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(formSub.defaultValue)!!
        }

        val pvTime = TimePickerBuilder(mActivity) { date: Date, v: View? ->
            val dateStr = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
            formSub.defaultValue = dateStr
            formSub.submitValue = dateStr
            adapter!!.notifyItemChanged(position)
        }.apply {
            setLineSpacingMultiplier(2.5f)
            setCancelColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            setSubmitColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            setTitleBgColor(ContextCompat.getColor(mActivity, R.color.color_white))
            setSubCalSize(14)
            setContentTextSize(15)
            setDate(selectedDate)
            setItemVisibleCount(7)
            setBgColor(Color.WHITE)
            // All six columns are shown, so the picker returns year, month, day, hour, minute and
            // second, formatted back with the same pattern.
            setType(booleanArrayOf(true, true, true, true, true, true))
        }.build()
        pvTime.show()
    }

    /**
     * 显示条件选择器
     */
    private fun showChoicePickerView(position: Int) {
        // Fields without options only show a toast. The picker lists option labels, and the chosen
        // index gives both the label shown and the value submitted.
        val formItem: FormSub = adapter!!.data[position] as FormSub
        if (formItem.options.isNullOrEmpty()) {
            ToastUtil.showLong("")
            return
        }
        val options = mutableListOf<String?>()
        formItem.options?.forEach {
            options.add(it.label)
        }
        val pvOptions = OptionsPickerBuilder(mActivity) { options1: Int, option2: Int, options3: Int, v: View? ->
            formItem.defaultValue = formItem.options!![options1].label
            formItem.submitValue = formItem.options!![options1].value
            adapter!!.notifyItemChanged(position)
        }.apply {
            setLineSpacingMultiplier(2.5f)
            setCancelColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            setSubmitColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            setTitleBgColor(ContextCompat.getColor(mActivity, R.color.color_white))
            setSubCalSize(14)
            setContentTextSize(15)
            setItemVisibleCount(7)
            setBgColor(Color.WHITE)
        }.build<String>()
        // A single column is used; the second and third columns are null.
        pvOptions.setNPicker(options, null, null)
        pvOptions.show()
    }

    /**
     * Prints one QR code or barcode for the sample value and waits for the printer's broadcast to
     * hide the loading dialog.
     */
    private fun prints(sampleCode: String?, sampleWidth: Int, sampleHeight: Int, barcodeTypes: String?) {
        //printCode 打印内容
        if (sampleCode.isNullOrEmpty()) return
        var barcodeType = barcodeTypes
        if (barcodeType.isNullOrEmpty()) barcodeType = "QRCode"
        // Any character that takes more than one UTF-8 byte makes the byte count exceed the
        // length, so such values are rejected for both code types.
        if (sampleCode.toByteArray().size > sampleCode.length) {
            ToastUtil.showShort("当前数据不能生成一维码")
            return
        } else {
            showLoadingDialog(getStringXml(R.string.loading_print), true)
            // Only "QRCode" and "BarCode" send a print job; with any other type the loading dialog
            // still appears and the receiver is still registered.
            if (barcodeType == "QRCode") {
                //打印二维码
                PrintUtils.printQRCode(
                        1,
                        sampleWidth,
                        sampleHeight,
                        sampleCode,
                        true,
                        20,
                        true)
            } else if (barcodeType == "BarCode") {
                PrintUtils.printBarCode(
                        1,
                        sampleWidth,
                        sampleHeight,
                        sampleCode,
                        false,
                        10, true);
            }
            // The receiver is registered for each print, with the filter returned by initScan.
            mActivity.registerReceiver(getMessageBroadcastReceiver, initScan())
        }
    }

    /**
     * 监听打印
     *
     */
    private val getMessageBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The "message" extra defaults to 0. Every value hides the loading dialog, and values 0
        // and 1 also show a toast.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getIntExtra("message", 0)) {
                0 -> {
                    hideLoadingDialog()
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show()
                }
                1 -> {
                    hideLoadingDialog()
                    Toast.makeText(context, "", Toast.LENGTH_SHORT).show()
                }
                else -> {
                    hideLoadingDialog()
                }
            }
        }
    }

    /**
     * Matches the EventBus registration in initViewAndData and releases the print helper when the
     * screen closes.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        PrintUtils.closeCommonApi()
    }

    /**
     * Request codes that tell results apart in onActivityResult; REQUEST_SCAN is internal so other
     * classes in the module can use the same code.
     */
    companion object {
        internal const val REQUEST_SCAN = 1002
        private const val REQUEST_PHOTO = 1004
        private const val REQUEST_CAMERA = 1003
        private const val REQUEST_REFRESH = 1001
        private const val REQUEST_NFC = 1000
    }
}
