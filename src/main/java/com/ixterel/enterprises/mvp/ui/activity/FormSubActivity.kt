/*
 * Shows one document's detail page: a header block of main-table fields, then one numbered block
 * per sub-table row, with action buttons at the bottom. Loading runs as a fixed chain.
 * initViewAndData asks the presenter for the template, showTemplateSuccess stores it and asks for
 * the source rows, and showSourceSuccess builds the display list and the buttons. The presenter
 * reads its inputs back through the getters, which return the intent extras and the stored
 * template. curPosition is shared by the scan and delete flows: it holds the adapter row that a
 * pending scan result or delete request refers to, and 0 means none.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.util.BrandUtil.isHandset
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.FormSubContract
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.BtnEvent
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.presenter.FormSubPresenter
import com.ixterel.enterprises.mvp.ui.adapter.NewDocumentAdapter
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import com.ixterel.enterprises.mvp.ui.widget.FormButtonsView
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_from_sub.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 单据详情页
 */
class FormSubActivity : BaseActivity<FormSubPresenter>(), FormSubContract.IFormSubView, StatusAction {

    private var mainTabMap: HashMap<String, Any?>? = null //主表字段数据Map
    private val dataList: MutableList<FormSub> = ArrayList() //详情数据 用于显示
    private lateinit var formSubList: List<FormSub> //主表字段模板
    private lateinit var template: Template //模板
    /**
     * Read only by the presenter through getMainList.
     */
    private lateinit var mainList: List<FormSub>
    private lateinit var subSubTabMapList: MutableList<HashMap<String, Any?>> //详情 子表 数据
    private lateinit var detailMenu: Menu

    /**
     * Button last picked in the bottom bar; it is put into the intents for the create and scan
     * pages.
     */
    var curMenu: Menu? = null
    /**
     * Optional extra; getSiteOperationMenu throws if it was not passed.
     */
    private var siteOperationMenu: Menu? = null
    /**
     * Taken from the extras and only handed to the presenter; getInt gives 0 when the key is
     * absent.
     */
    private var cPosition: Int = 0
    var curPosition: Int = 0

    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }

    /**
     * detailMenu, mainList and formSubList must be present, or the !! calls throw;
     * siteOperationMenu and mainTabMap may be absent.
     */
    override fun getBundleExtras(extras: Bundle?) {
        siteOperationMenu = extras?.getParcelable("siteOperationMenu")
        detailMenu = extras?.getParcelable("detailMenu")!!
        mainTabMap = extras.getSerializable("mainTabMap") as HashMap<String, Any?>?
        cPosition = extras.getInt("cPosition")
        mainList = extras.getParcelableArrayList("mainList")!!
        formSubList = extras.getParcelableArrayList("formSubList")!!
    }

    private lateinit var adapter: NewDocumentAdapter

    override fun initViewAndData() {
        // Registering here lets onEvent receive handheld button events for the rest of the page's
        // life.
        EventBus.getDefault().register(this)
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle(detailMenu.title)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }

        adapter = NewDocumentAdapter()
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(mActivity)

        showLoading()
        // First step of the load chain; a template failure shows an error view whose retry starts
        // again here.
        mPresenter?.getTemplate()
    }

    override fun initClick() {
        // Only these two child ids reach the listener below.
        adapter.addChildClickViewIds(R.id.fl_delete, R.id.iv_scan)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_scan -> {
                    // Handheld devices open their own scanner page without a permission check,
                    // while other devices must grant CAMERA first; curPosition is set only when a
                    // scanner actually opens.
                    if (isHandset()) {
                        curPosition = position
                        val intent = Intent(mActivity, HandheldScanCodeActivity::class.java)
                        intent.putExtra("type", "scan")
                        startActivityForResult(intent, REQUEST_SCAN)
                    } else {
                        XXPermissions.with(mActivity).permission(Manifest.permission.CAMERA)
                            .request(object : OnPermissionCallback {
                                override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                    curPosition = position
                                    val intent = Intent(mActivity, ScanCodeActivity::class.java)
                                    intent.putExtra("type", "scan")
                                    startActivityForResult(intent, REQUEST_SCAN)
                                }

                                override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                    ToastUtil.showShort("权限未获取，扫一扫无法使用")
                                }
                            })
                    }
                }
                R.id.fl_delete -> {
                    deleteChildTable(position)
                }
            }
        }
    }


    override fun createPresenter(): FormSubPresenter {
        return FormSubPresenter()
    }

    override fun getSiteOperationMenu(): Menu {
        return siteOperationMenu!!
    }

    override fun getDetailMenu(): Menu {
        return detailMenu
    }

    override fun getMainTabMap(): HashMap<String, Any?>? {
        return mainTabMap
    }

    override fun getCPosition(): Int {
        return cPosition
    }

    override fun getMainList(): List<FormSub> {
        return mainList
    }


    override fun getFormSubList(): List<FormSub> {
        return formSubList
    }

    override fun getTemplate(): Template {
        return template
    }


    /**
     * A template without fields counts as empty, so the source is never requested; template is
     * assigned only on this path.
     */
    override fun showTemplateSuccess(template: Template?) {
        if (template != null && !template.formSubList.isNullOrEmpty()) {
            this.template = template
            mPresenter?.getSource()
        } else {
            showEmpty(R.string.loading_no_template_data)
        }
    }

    override fun showTemplateFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getTemplate()
        }
    }

    /**
     * Rebuilds the whole display list on each load, so reloads after REQUEST_REFRESH replace the
     * earlier blocks instead of adding to them.
     */
    override fun showSourceSuccess(source: Source) {
        dataList.clear()

        // This local shadows the field: here dataList is the raw source rows, while this.dataList
        // is the display list cleared above.
        val dataList = source.list
        var num: Int = 0
        var weight: Double = 0.0

        //统计数量 重量
        if (!dataList.isNullOrEmpty()) {
            for (data in dataList) {
                if (data["num"].toString().isEmpty() || data["num"].toString() == "null") {
                    data["num"] = "0"
                }

                if (data["weight"].toString().isEmpty() || data["weight"].toString() == "null") {
                    data["weight"] = "0"
                }

                num += data["num"].toString().toInt()
                weight += data["weight"].toString().toDouble()
            }
        }

        // 更新头部的数量  重量
        for (item in formSubList) {
            // The totals overwrite both values of the deNums and deSuttleAdjust main fields, so
            // the header shows the sums of the rows just loaded.
            if (item.fieldName == "deNums") {
                item.defaultValue = num.toString()
                item.submitValue = num.toString()
            }
            if (item.fieldName == "deSuttleAdjust") {
                item.defaultValue = weight.toString()
                item.submitValue = weight.toString()
            }
        }

        //头部数据
        val formSub = FormSub()
        // Index 0 of the display list is always this main header, and the delete arithmetic relies
        // on it.
        formSub.formSubmitType = "HEADER"
        formSub.childList.addAll(formSubList)
        this.dataList.add(formSub)

        //详情
        if (!source.list.isNullOrEmpty()) {
            // Kept in the same order as the detail blocks, so detail block k maps to
            // subSubTabMapList[k - 1].
            subSubTabMapList = source.list!! as MutableList<HashMap<String, Any?>>
            for (map in source.list!!) {
                val bean = FormSub() //详情 标题
                bean.formSubmitType = "HEADER"
                // this.dataList.size is 1 when the first row is built, so titles are numbered from
                // 1.
                bean.fieldExplain =
                    getString(R.string.newDocumentActivity_detail) + "${this.dataList.size}"
                bean.childList = ArrayList()

                //内容
                for (it in template.formSubList!!) {
                    // Each block gets its own copies, so filling in values does not change the
                    // template's fields.
                    val copy = it.copy()
                    copy.tipsMessage = null
                    val sourceStr: String? = TemplateHelper.getTransString(map[copy.fieldName])
                    // An ENUM field shows the label of the option whose value matches the source
                    // text; if no option matches, the copy keeps the template's default.
                    if (copy.fieldType == "ENUM") {
                        copy.options?.let {
                            for (item in it) {
                                if (item.value == sourceStr) {
                                    copy.defaultValue = item.label
                                }
                            }
                        }
                    } else {
                        copy.defaultValue = sourceStr
                    }
                    bean.childList.add(copy)
                }
                this.dataList.add(bean)
            }
        }
        showComplete()
        adapter.setList(this.dataList)
        // Called on every load, but initBottomBtn builds the buttons only the first time.
        initBottomBtn()
    }

    override fun showSourceFail() {
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getSource()
        }
    }

    override fun showBtnInterfaceSuccess() {
        // curPosition is non-zero here only after deleteChildTable sent a delete request, so the
        // matching block is removed once the server accepts it.
        if (curPosition != 0) {
            deleteAndRefresh(curPosition)
            curPosition = 0
        }
    }

    override fun showBtnInterfaceFail() {
        curPosition = 0
    }

    override fun closePage() {
        setResult(Activity.RESULT_OK)
        finish() //回到上一页面
    }

    private fun initBottomBtn() {
        //底部按钮
        val menus = MenuHelper.getMenuLocationList("detail", detailMenu.children)
        // The visibility check makes this run once, so reloads do not add a second set of buttons
        // or listeners.
        if (!menus.isNullOrEmpty() && form_buttons_view.visibility != View.VISIBLE) {
            form_buttons_view.visibility = View.VISIBLE
            form_buttons_view.setButtonType(FormButtonsView.BUTTON_TYPE_DETAIL)
                .setNumColumns(3)
                .setOnSelectedListener(object : OnSelectedListener<Menu> {
                    override fun onSelected(t: Menu) {
                        curMenu = t
                        // Builds a snapshot of the main fields as fieldName to defaultValue and
                        // skips unnamed fields; if a name repeats, its last value wins.
                        val newMap = HashMap<String, Any?>()
                        for (item in formSubList) {
                            if (!item.fieldName.isNullOrEmpty()) {
                                newMap[item.fieldName!!] = item.defaultValue
                            }
                        }
                        // These two buttons send only ids, a list of the defaultValue of each
                        // weighSubId field, plus the button's own parameters, which are added last
                        // and can replace ids.
                        if (t.buttonCode == "chopping" || t.buttonCode == "cancelChopping") {
                            newMap.clear()
                            newMap["ids"] = formSubList.filter { it.fieldName == "weighSubId" }.map { it.defaultValue }
                            val btnInfo = MenuHelper.getBtnInfo(curMenu?.buttonUrls)
                            btnInfo.parameter?.let { map ->
                                newMap.putAll(map)
                            }
                            mPresenter?.btnInterfaces(
                                UrlHelper.getBtnObservable(
                                    btnInfo.method,
                                    btnInfo.url,
                                    newMap
                                )
                            )
                        } else {
                            if (MenuHelper.isCreate(t)) {
                                val intent = Intent(mActivity, NewDocumentActivity::class.java)
                                intent.putExtra("menu", curMenu)
                                intent.putExtra("dataMap", newMap)
                                startActivityForResult(intent, REQUEST_REFRESH)
                            } else if (t.buttonCode == "confirm") {
                                val snapMap = HashMap<String, Any?>()
                                mainTabMap?.let { map ->
                                    snapMap.putAll(map)
                                }
                                val btnInfo = MenuHelper.getBtnInfo(t.buttonUrls)
                                val observable = UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, snapMap)
                                mPresenter?.confirm(observable)
                            } else if (MenuHelper.isScanCode(t)) {
                                if (isHandset()) {
                                    val intent = Intent(mActivity, HandheldScanCodeActivity::class.java)
                                    intent.putExtra("type", "scanPage")
                                    intent.putExtra("menu", curMenu)
                                    intent.putExtra("subMap", newMap)
                                    startActivityForResult(intent, REQUEST_REFRESH)
                                } else {
                                    XXPermissions.with(mActivity).permission(Manifest.permission.CAMERA)
                                        .request(object : OnPermissionCallback {
                                            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                                                val intent = Intent(mActivity, ScanCodeActivity::class.java)
                                                intent.putExtra("type", "scanPage")
                                                intent.putExtra("menu", curMenu)
                                                intent.putExtra("subMap", newMap)
                                                startActivityForResult(intent, REQUEST_REFRESH)
                                            }

                                            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                                                ToastUtil.showShort("权限未获取，扫一扫无法使用")
                                            }
                                        })
                                }
                            }
                        }
                    }
                })
                .show(menus!!)
        }
    }

    private fun deleteChildTable(position: Int) {
        //删除子表
        val menu = MenuHelper.getMenu("delete", detailMenu.children)
        // With no delete button the block is removed locally at once; otherwise removal waits for
        // the server call to succeed in showBtnInterfaceSuccess.
        if (menu == null) {
            ToastUtil.showShort(getString(R.string.newDocumentActivity_delete_success))
            deleteAndRefresh(position)
        } else {
            val mainSize = dataList[0].childList.size + 1
            val headerSize = template.formSubList!!.size + 1
            // Maps an adapter position to a detail block number from 1. Example: 4 main fields
            // give mainSize 5, and 3 template fields give headerSize 4, so block 1 spans 5..8 and
            // block 2 spans 9..12. Position 9 gives (9 - 4) / 4 = 1, and the remainder 1 adds 1,
            // so the block is 2. Position 8 gives 4 / 4 = 1 with no remainder, so the block is 1.
            val listIndex = ((position - (mainSize - 1)) / headerSize) + if ((position - (mainSize - 1)) % headerSize > 0) 1 else 0

            val btnEventData = MenuHelper.getBtnEventData(menu, arrayListOf(subSubTabMapList[listIndex - 1]))
            // Delete events of other types do nothing here.
            if (btnEventData != null && btnEventData.event == BtnEvent.BTN_EVENT_INTERFACE) {
                curPosition = position
                mPresenter?.btnInterface(btnEventData.data as Observable<BaseResult<Any>>)
            }
        }
    }

    /**
     * 删除对应的 子表 详情数据 并刷新
     * @param position 用户点击的位置
     */
    private fun deleteAndRefresh(position: Int) {
        val mainSize = dataList[0].childList.size + 1
        val headerSize = template.formSubList!!.size + 1
        // Same block-number arithmetic as deleteChildTable, so both must change together if the
        // row layout changes.
        val listIndex = ((position - (mainSize - 1)) / headerSize) + if ((position - (mainSize - 1)) % headerSize > 0) 1 else 0

        //先删除 数据源
        subSubTabMapList.removeAt(listIndex - 1)
        // 再删除 对应的行
        val startPosition = (listIndex - 1) * headerSize + mainSize
        for (it in 1..headerSize) {
            // The same index is removed headerSize times because each removal shifts the following
            // rows up.
            adapter.data.removeAt(startPosition)
        }
        adapter.notifyItemRangeRemoved(position + adapter.headerLayoutCount, headerSize)

        //再删除 标题
        dataList.removeAt(listIndex)
        // 最后更新标题显示
        for (item in 0 until dataList.size) {
            // Every block after the removed one moves up by one, so its title is rewritten both in
            // dataList and in the adapter row at (item - 1) * headerSize + mainSize. Example:
            // removing block 2 of 3 makes old block 3 item 2, with its title at 1 * 4 + 5 = 9.
            if (item >= listIndex) {
                dataList[item].fieldExplain = getString(R.string.newDocumentActivity_detail) + "${item}"
                val index = (item - 1) * headerSize + mainSize
                (adapter.data[index] as FormSub).fieldExplain = getString(R.string.newDocumentActivity_detail) + "${item}"
                adapter.notifyItemRangeChanged(index + adapter.headerLayoutCount, 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and unknown request codes are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_SCAN -> {
                    // Writes the barcode into both values of the row chosen in initClick; a null
                    // data intent stores null in both.
                    val barcodeStr = data?.getStringExtra("barcodeStr")
                    (adapter.data[curPosition] as FormSub).defaultValue = barcodeStr
                    (adapter.data[curPosition] as FormSub).submitValue = barcodeStr
                    adapter.notifyItemRangeChanged(curPosition + adapter.headerLayoutCount, 1)
                    curPosition = 0
                }
                REQUEST_REFRESH -> {
                    // Pages opened from the bottom buttons may have changed the rows, so the
                    // source is fetched again.
                    showLoading()
                    mPresenter?.getSource()
                }
            }
        }
    }

    /**
     * Runs on the main thread because it changes adapter data; the event map must hold position
     * and childPosition as Int, or the casts throw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: EventBean<HashMap<String, Any?>>) {
        when (data.code) {
            "event_handheld_btn" -> {
                val map = data.data
                val position = map["position"] as Int
                val childPosition = map["childPosition"] as Int
                handheldBtn(position, childPosition)
            }
        }
    }

    /**
     * 手持机 执行指定按钮
     */
    private fun handheldBtn(position: Int, childPosition: Int) {
        // Picks one of the row's sub-buttons for the presenter; it throws if the row is not a
        // FormSub or has no confirmSubButs.
        val confirmSubButs = (adapter.data[position] as FormSub).confirmSubButs!![childPosition]
        mPresenter?.handheldBtnInterface(confirmSubButs)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_from_sub
    }

    companion object {
        /**
         * Separate request codes let onActivityResult tell a field scan from a page that needs a
         * reload.
         */
        private const val REQUEST_REFRESH = 1000
        private const val REQUEST_SCAN = 1001
    }
}
