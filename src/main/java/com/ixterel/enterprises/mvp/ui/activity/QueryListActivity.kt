/*
 * Shows an advanced-query list screen for the menu passed in the extras. After the screen starts,
 * it loads a list template and keeps the fields that allow advanced query as editable rows in the
 * drawer's adapter. It then builds one or three QueryListFragment pages, each given the same
 * dataList. The pages register listeners here, and the activity pushes search text, drawer
 * results, batch-mode changes and scan results to them. An EventBus event adds a floating button
 * bar whose entries open create, NFC, scan or manual-search flows. Results from the create and
 * list-scan screens come back through onActivityResult and refresh the pages.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.widget.RxTextView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qs.wiget.PrintUtils
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.IPresenter
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.util.BrandUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.ui.adapter.FragmentVPAdapter
import com.ixterel.enterprises.mvp.ui.adapter.QueryAdapter
import com.ixterel.enterprises.mvp.ui.callback.AdvanceQueryListener
import com.ixterel.enterprises.mvp.ui.callback.OnBatchCheckedChangeListener
import com.ixterel.enterprises.mvp.ui.callback.OnEditTextChangeListener
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.dialog.ManualSearchDialog
import com.ixterel.enterprises.mvp.ui.fragment.QueryListFragment
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper
import com.ixterel.enterprises.mvp.ui.widget.FormButtonsView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_query_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

/**
 * 高级查询列表页面
 */
class QueryListActivity : BaseActivity<IPresenter>() {
    /**
     * Set by getTemlate when the request succeeds; stays null if the load fails.
     */
    private var template: Template? = null
    /**
     * Assigned in getBundleExtras; its id, menuCode, title and buttonUrls drive the template
     * request, the pages and the tab layout.
     */
    lateinit var authorityMenu: AuthorityMenu
    private var code: String = "" //初始搜索内容
    private lateinit var title: String //单据名称
    /**
     * Makes the first debounced search-box emission be skipped. It is set just before the search
     * box is filled with code, and the text-change subscriber clears it.
     */
    private var isStart = false
    private var popView: EditText? = null
    private var popPosition = 0
    private val titles = arrayListOf<String>() //tablayout tab标题集合
    private val fragments = ArrayList<Fragment>() //viewPager tab页面集合
    /**
     * Holds the drawer rows being edited. The same list object is handed to the adapter and to
     * every QueryListFragment, so reset clears and refills it in place instead of replacing it.
     */
    private val dataList = arrayListOf<FormSub>()
    /**
     * Holds copies of the rows taken right after template defaults were applied. Reset rebuilds
     * dataList from fresh copies of these, so editing the rows never changes the snapshot.
     */
    private val dataListCopy = arrayListOf<FormSub>()

    private lateinit var adapter: QueryAdapter

    /**
     * No presenter is used; requests are made directly from the activity.
     */
    override fun createPresenter(): IPresenter? {
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_query_list
    }

    override fun getBundleExtras(extras: Bundle?) {
        // Both extras are required: a missing "data" or "code" throws at the !! before any view is
        // set up.
        authorityMenu = extras?.getParcelable<AuthorityMenu>("data")!!
        code = extras?.getString("code")!!
        title = "${authorityMenu.title}"
    }

    override fun initViewAndData() {
        //透明状态栏
        QMUIStatusBarHelper.translucent(mActivity)
        //设置黑色字体
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        //设置虚拟statusbar
        fl_status_bar.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(mActivity)
        )

        // Registration is paired with the unregister in onDestroy; onEvent only receives events
        // while the activity is registered.
        EventBus.getDefault().register(this)
        //设置标题
        top_bar.setTitle(title)
        if (!title.contains("")) {
            top_bar.addRightImageButton(R.mipmap.ic_more_gray_hor, 0)
                .setOnClickListener { drawer_layout.openDrawer(Gravity.RIGHT) }
        }
        // The request is asynchronous, so the adapter and isStart below are set before the
        // template arrives. The template callback uses adapter, which is already assigned by then
        // because it runs on a later main-thread turn.
        getTemlate()

        adapter = QueryAdapter()
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        // Set immediately before et_search.setText(code), so that the debounced emission for this
        // initial text is not forwarded as a search.
        isStart = true
        rl_search.radius=resources.getDimensionPixelSize(R.dimen.dp_19)
        et_search.setText(code)

        // Only when BrandUtil.isUnknown holds: the print helper is initialised, and 2500 ms later
        // two sends are posted to the main thread. onDestroy closes the helper.
        if (BrandUtil.isUnknown) {
            PrintUtils.initPrintUtils(this)
            Handler().postDelayed({
                PrintUtils.send(byteArrayOf())
                PrintUtils.send(byteArrayOf())
            }, 2500)

        }

    }

    /**
     * 获取模板信息
     */
    private fun getTemlate() {
        // The first lambda is the success path and the second catches any request or parse
        // failure, which shows the same toast as an empty template.
        rxLifeScope.launch({
            template = RxBaseHttp.get("/api/optimus_prime/cg-format/type/subs")
                .addHeader("login_type", "APP")
                .add("formatType", "LIST")
                .add("modelFlag", "APP")
                .add("menuId", authorityMenu.id)
                .toParser(object : BaseResponseParser<Template>() {})
                .await()
            // Pages are built only on this path, so if the template has no sub-list or the request
            // fails, no fragment and no tab is created.
            if (template?.listSubList != null && template?.listSubList!!.isNotEmpty()) {
                template?.listSubList?.forEach {
                    if (it.iallowAdvanceQuery) {
                        dataList.add(it)
                    }
                }

                dataList.forEach {
                    // Date and time field types get their default normalised through
                    // TemplateHelper.dateConversions. A value that is empty or exactly 39
                    // characters long is left as is, and in that case submitValue is not touched.
                    if (it.detailsUrl == "TIME_RANGE_BOX" || it.detailsUrl == "DATA_BOX_TIM" || it.detailsUrl == "DATA_RANGE_BOX" || it.detailsUrl == "DATA_BOX") {
                        if (!it.defaultValue.isNullOrEmpty()) {
                            if (it.defaultValue?.length != 39) {
                                it.defaultValue = TemplateHelper.dateConversions(it.defaultValue)
                                it.submitValue = it.defaultValue
                            }
                        }
                    } else {
                        // Every other field type submits its default unchanged.
                        it.submitValue = it.defaultValue
                    }
                }
                // The snapshot is taken after the defaults have been normalised, so reset restores
                // the converted values rather than the raw template ones.
                dataListCopy.addAll(dataList.map {
                    it.copy()
                })
                adapter.setList(dataList)
                // This must run after dataList is filled, because the fragments created inside it
                // receive dataList.
                initMagicIndicator()

            } else {
                ToastUtil.showShort("暂无模板数据！")
            }
        }, {
            ToastUtil.showShort("暂无模板数据！")
        })
    }

    override fun initClick() {
        // Both arguments are ignored; batchClick reads the checkbox state itself.
        cb_batch.setOnCheckedChangeListener { _, _ ->

            batchClick()
        }

        // RxTextView emits the current text on subscription and then every edit. Debounce keeps
        // only the last value after 1000 ms of quiet. Because debounce emits on a background
        // scheduler, observeOn brings the value back to the main thread before the listeners and
        // views are touched.
        RxTextView.textChanges(et_search)
            .debounce(1000, TimeUnit.MILLISECONDS)// 设置 1000ms 的抖动间隔
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.toString() }
            .subscribe {
                // Listeners are called only after at least one has registered and only after the
                // first emission has been skipped.
                if (textListenerList != null && !isStart) {//首次不刷新
                    for (i in textListenerList!!) {
                        i.onTextChanged(it)
                    }
                }
                isStart = false
            }

        //筛选确定
        tv_filter.setOnClickListener {
            // Sends the current text right away, without the debounce delay.
            if (textListenerList != null) {
                for (i in textListenerList!!) {
                    i.onTextChanged(et_search.text.toString())
                }
            }
        }
        //高级查询重置
        btn_resets.setOnClickListener {
            // Restores the rows from fresh copies of the snapshot. Example: if a field was changed
            // from its default to a picked date, reset brings back the default and its
            // submitValue.
            dataList.clear()
            dataList.addAll(dataListCopy.map {
                it.copy()
            })
            adapter.setList(dataList)
        }
        //高级查询确定
        btn_confirmss.setOnClickListener {
            // Closes the drawer and hands the edited rows to every registered advanced-query
            // listener. The same dataList instance is passed, not a copy.
            drawer_layout.closeDrawer(rl_drawers)
            advanceQueryListenerList?.forEach {
                it.onQueryListChanged(dataList)
            }
        }

        // Child-click callbacks fire only for view ids registered here, so a new clickable view in
        // the row layout must be added to this list as well.
        adapter.addChildClickViewIds(
            R.id.item_edT_advanced_query, R.id.item_cl_advanced_query,
            R.id.cl_time_period_start, R.id.cl_end_time
        )
        //设置item点击
        adapter.setOnItemChildClickListener { _, view, position ->

            when (view.id) {

                R.id.item_edT_advanced_query -> {
                    // Copies the field's current text into both defaultValue and submitValue when
                    // it is clicked. Typing without a click does not update the row through this
                    // path.
                    popView = view as EditText
                    val item = adapter.data[position]
                    popPosition = position
                    item.defaultValue = popView!!.text.toString()
                    item.submitValue = popView!!.text.toString()
                }

                R.id.item_cl_advanced_query -> {
                    itemClick(position)
                }

                R.id.cl_end_time -> {
                    // Type 1 edits the first comma-separated part of the value, and type 2 edits
                    // the second part; see showDateTimePickerView.
                    showDateTimePickerView(position, 1)
                }
                R.id.cl_time_period_start -> {
                    showDateTimePickerView(position, 2)
                }
            }
        }

    }

    /**
     * 日期时间选择器
     */
    private fun showDateTimePickerView(position: Int, type: Int) {
        // The item is read once, so the confirm callback below writes to this same object and then
        // refreshes its row.
        val item = adapter.data[position]
        val selectedDate = Calendar.getInstance()
        val str: String?
        val format = "yyyy-MM-dd HH:mm:ss"
        // Shows all six wheels: year, month, day, hour, minute and second.
        val pickerType = booleanArrayOf(true, true, true, true, true, true)

        // Each comma-separated part must be in yyyy-MM-dd HH:mm:ss form, otherwise parse throws.
        // With no value, the picker opens at the current time.
        if (!item.defaultValue.isNullOrEmpty()) {
            val split = item.defaultValue!!.split(",")
            // A value picked start-first has no end yet: the end picker opens at the start.
            str = if (type == 1) {
                // Type 1 opens at the first part.
                split[0]
            } else {
                split.getOrElse(1) { split[0] }
            }
            val sdf = SimpleDateFormat(format, Locale.CHINA)
            // Under the pattern above, "A,B" with type 1 opens at A, and with type 2 it opens at
            // B.
            val date: Date = sdf.parse(str)!!
            selectedDate.time = date
        }

        val pvTime =
            TimePickerBuilder(
                mActivity
            ) { date, _ ->
                val dateString = SimpleDateFormat(format, Locale.CHINA).format(date)
                if (!item.defaultValue.isNullOrEmpty()) {
                    val split = item.defaultValue!!.split(",")
                    // Type 1 replaces the first part and keeps any second part. Example: "A,B"
                    // with X picked becomes "X,B", and "A" becomes "X".
                    if (type == 1) {
                        item.defaultValue = split.getOrNull(1)?.let { "$dateString,$it" } ?: dateString
                    } else {
                        // Type 2 replaces or appends the second part. Example: "A,B" becomes
                        // "A,X", and "A" becomes "A,X".
                        item.defaultValue = "${split[0]},${dateString}"
                    }
                } else {
                    // With no earlier value, the picked time alone is stored, whatever the type.
                    item.defaultValue = dateString
                }
                // The submitted value mirrors the displayed one and keeps the same comma-joined
                // form.
                item.submitValue = item.defaultValue
                adapter.notifyItemChanged(position)
            }
                .setLineSpacingMultiplier(2.5f) /*设置间距的倍数*/
                .setCancelColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.color_333333
                    )
                ) /*取消按钮文字颜色*/
                .setSubmitColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.color_333333
                    )
                )/*确定按钮文字颜色*/
                .setTitleBgColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.color_white
                    )
                )/*标题背景颜色*/
                .setSubCalSize(14) /*确定和取消文字大小*/
                .setContentTextSize(15)/*滚轮文字大小*/
                .setDate(selectedDate) /*设置默认日期*/
                .setItemVisibleCount(7) /*显示item个数*/
                .setBgColor(Color.WHITE)
                .setType(pickerType)
                .build()

        pvTime.show()
    }

    /**
     * item点击事件
     */
    private fun itemClick(positions: Int) {
        // Only BOOLEAN and ENUM fields open a sheet. Any other field type does nothing on this
        // click.
        val item = adapter.data[positions]
        if (item.fieldType == "BOOLEAN") {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
            builder
                .setGravityCenter(true)
                .addItem("")
                .addItem("")
                .setSkinManager(QMUISkinManager.defaultInstance(this))
                .setTitle("${item.fieldExplain}")
                .setAddCancelBtn(true)
                .setOnSheetItemClickListener { dialog, _, _, text ->
                    dialog.dismiss()
                    item.defaultValue = text
                    item.submitValue = if (text == "")
                        "1"
                    else
                        "0"
                    adapter.notifyItemChanged(positions)
                }
            // Selecting an entry dismisses the sheet, stores the chosen text as the displayed
            // value, and stores a "1" or "0" flag as the submitted value.
            builder.build().show()
        } else if (item.fieldType == "ENUM") {
            // options must not be null, because list!! below throws otherwise.
            val list = item.options
            val builder = QMUIBottomSheet.BottomListSheetBuilder(this)
            builder
                .setGravityCenter(true)
                .setSkinManager(QMUISkinManager.defaultInstance(this))
                .setTitle("${item.fieldExplain}")
                .setAddCancelBtn(true)
                .setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
                    override fun onClick(
                        dialog: QMUIBottomSheet,
                        itemView: View,
                        position: Int,
                        tag: String
                    ) {
                        dialog.dismiss()
                        // position indexes options in the order the items were added below. The
                        // label is shown, and the option's value is what gets submitted.
                        item.defaultValue = list!![position].label
                        item.submitValue = list[position].value
                        adapter.notifyItemChanged(positions)
                    }
                })
            // Items are added after the listener is set, one per option in list order, so sheet
            // positions line up with options.
            for (i in list!!) {
                builder.addItem(i.label)
            }
            builder.build().show()
        }
    }

    /**
     * 批量操作
     */
    private fun batchClick() {
        // Entering batch mode hides the form buttons, and leaving it shows them again only if
        // onEvent has already built them (tag is true).
        val checked = cb_batch.isChecked
        if (checked) {
            cb_batch.text = getStringXml(R.string.queryListActivity_cb_cancel)
        } else {
            cb_batch.text = getStringXml(R.string.queryListActivity_cb_batch)
        }
        if (checked) {
            form_buttons.visibility = View.GONE
        } else {
            if (form_buttons.tag == true)
                form_buttons.visibility = View.VISIBLE
        }
        // Every registered page is told the new state, so the pages can switch their own item
        // selection mode.
        if (batchListenerList != null) {
            for (i in batchListenerList!!) {
                i.onBatchCheckedChanged(checked)
            }
        }
    }

    /**
     * tabLayout和viewPager2联动
     */
    private fun initMagicIndicator() {
        // buttonUrls is read as a JSON object. With no value, a single page is shown and the tabs
        // are hidden.
        if (!authorityMenu.buttonUrls.isNullOrEmpty()){
            val type = object : TypeToken<HashMap<String?, Any?>?>() {}.type
            val gson = Gson()
            val map: HashMap<String, Any> = gson.fromJson(authorityMenu.buttonUrls, type)

            // Gson turns a JSON true into a Boolean, so only a literal boolean true selects the
            // three-page layout. A string "true" does not match.
            if (map.containsKey("icheckLevel")&&map["icheckLevel"] == true){
                titles.add("")
                titles.add("")
                titles.add("")
                // Adds three titles and three pages in matching order, because the mediator below
                // reads titles[position] for each page.
                showIndicator()
            }else{
                hideIndicator()
            }

            // A "type" of "confirm" hides the search row, whichever page layout was chosen.
            if (map.containsKey("type")&&map["type"] == "confirm"){
                ll_search.visibility=View.GONE
            }
        }else{
            hideIndicator()
        }


        // This is called once per template load. A second call would append more titles and
        // fragments to the same lists.
        viewPager.adapter = FragmentVPAdapter(this, fragments)
        //设置viewpager2的边界模式为不可越界滚动
        viewPager.getChildAt(0).overScrollMode = View.OVER_SCROLL_NEVER
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = titles[position] }.attach()
    }

    /**
     * 显示tablayout
     */
    private fun showIndicator(){
        // Each page receives a status key, the menu's code and title, and the shared dataList.
        fragments.add(QueryListFragment("effective", authorityMenu.menuCode, authorityMenu.title,dataList))
        fragments.add(QueryListFragment("invalid", authorityMenu.menuCode, authorityMenu.title,dataList))
        fragments.add(QueryListFragment("all", authorityMenu.menuCode, authorityMenu.title,dataList))
    }

    /**
     * 隐藏tablayout
     */
    private fun hideIndicator(){
        // A single page needs no tab strip. One title is still added because the mediator reads
        // titles[0], and the top padding replaces the space the tabs would have taken.
        tabLayout.visibility = View.GONE
        titles.add("")
        viewPager.setPadding(0,resources.getDimensionPixelSize(R.dimen.dp_15),0,0)
        fragments.add(QueryListFragment("all", authorityMenu.menuCode, authorityMenu.title,dataList))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: EventBean<Template>) {
        // Only "event_add_menu" events are handled, and only their "newly" menu entries become
        // buttons. If there are none, nothing changes.
        if (data.code == "event_add_menu") {
            val template = data.data
            val menuTypeList = MenuHelper.getMenuTypeList("newly", template.menuList)
            if (menuTypeList.isNullOrEmpty())
                return
            //如果已经有悬浮窗，则不在添加
            if (!cb_batch.isChecked)
                // Buttons are shown again on every event unless batch mode is on, even when they
                // have already been built.
                form_buttons.visibility = View.VISIBLE
            if (form_buttons.tag == true)
                // The tag marks that the buttons were already set up, so later events do not
                // rebuild them or add another listener.
                return

            form_buttons.tag = true
            form_buttons.setButtonType(FormButtonsView.BUTTON_TYPE_DETAIL)
                .setNumColumns(3)
                .setOnSelectedListener(object : OnSelectedListener<Menu> {

                    override fun onSelected(t: Menu) {
                        if (MenuHelper.isCreate(t)) {
                            val intent = Intent(mActivity, NewDocumentActivity::class.java)
                            intent.putExtra("menu", t)
                            // A successful result from the create screen refreshes the list in
                            // onActivityResult.
                            startActivityForResult(intent, REQUEST_REFRESH)
                        } else if (MenuHelper.isCreditCard(t)) {
                            // Both the card path (1) and the scan path (2) go through the camera
                            // permission request before any screen opens.
                            handheldBtnClick(1, t, template)
                        } else if (MenuHelper.isScanCode(t)) {
                            handheldBtnClick(2, t, template)
                        } else if (MenuHelper.isManualSearch(t)) {
                            // Only the four menu kinds checked here act on a tap. Any other entry
                            // is ignored.
                            ManualSearchDialog(mActivity).show()
                        }
                    }
                })

                .show(menuTypeList)
        }
    }

    private fun handheldBtnClick(type: Int, menu: Menu, template: Template) {
        XXPermissions.with(mActivity)
            .permission(Permission.CAMERA)
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    // The list scan mode opens a scanner for a result, and that result's barcode
                    // is then sent as search text in onActivityResult.
                    if (menu.menuCode == "listScanCode") {//列表打开扫码枪
                        val intent = if (BrandUtil.isHandset()) {//扫码展示页
                            Intent(mActivity, HandheldScanCodeActivity::class.java)
                        } else {//安卓平板展示页面
                            Intent(mActivity, ScanCodeActivity::class.java)
                        }
                        intent.putExtra("template", template)
                        intent.putExtra("type", "listScanCode")
                        intent.putExtra("menu", menu)
                        intent.putExtra("authorityMenu", authorityMenu)
                        startActivityForResult(intent, REQUEST_SCAN)
                    } else {
                        // Type 1 opens the NFC screen. Otherwise the scanner screen is chosen by
                        // device kind, and it is started without waiting for a result.
                        val intent = if (type == 1) {
                            Intent(mActivity, HandheldNfcActivity::class.java)
                        } else {
                            if (BrandUtil.isHandset()) {
                                Intent(mActivity, HandheldScanCodeActivity::class.java)
                            } else {
                                Intent(mActivity, ScanCodeActivity::class.java)
                            }
                        }
                        intent.putExtra("template", template)
                        intent.putExtra("type", "handheld")
                        intent.putExtra("menu", menu)
                        intent.putExtra("authorityMenu", authorityMenu)
                        startActivity(intent)
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    ToastUtil.showShort("权限未获取，扫一扫无法使用")
                }
            })

    }

    /**
     * Exposes the batch checkbox state to code that holds this activity.
     */
    fun getBatchChecked(): Boolean {
        return cb_batch.isChecked
    }

    /**
     * Each listener list stays null until its first registration, so every caller checks for null.
     * Listeners are appended, duplicates are kept, and none are removed.
     */
    private var advanceQueryListenerList: MutableList<AdvanceQueryListener>? = null
    private var batchListenerList: MutableList<OnBatchCheckedChangeListener>? = null
    private var textListenerList: MutableList<OnEditTextChangeListener>? = null

    fun setAdvanceQueryListener(listener: AdvanceQueryListener) {
        if (advanceQueryListenerList == null)
            advanceQueryListenerList = arrayListOf()
        advanceQueryListenerList!!.add(listener)
    }

    fun setOnBatchCheckedChangeListener(listener: OnBatchCheckedChangeListener) {
        if (batchListenerList == null)
            batchListenerList = arrayListOf()
        batchListenerList!!.add(listener)
    }

    fun setOnEditTextChangeListener(listener: OnEditTextChangeListener) {
        if (textListenerList == null)
            textListenerList = arrayListOf()
        textListenerList!!.add(listener)
    }

    companion object {
        /**
         * These request codes let onActivityResult tell the create screen's result from the scan
         * screen's result.
         */
        private const val REQUEST_REFRESH = 1000
        private const val REQUEST_SCAN = 1001
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                // After a successful create, the current search text is sent again so the pages
                // reload.
                if (textListenerList != null) {//刷新列表
                    for (i in textListenerList!!) {
                        i.onTextChanged(et_search.text.toString())
                    }
                }
            }
        }
        if (requestCode == REQUEST_SCAN) {//移动端扫码返回
            if (resultCode == Activity.RESULT_OK) {
                if (textListenerList != null) {//刷新列表
                    for (i in textListenerList!!) {
                        // The scanned barcode replaces the search text for the pages, but the
                        // search box itself is left unchanged. A missing intent or extra becomes
                        // the text "null".
                        i.onTextChanged(data?.getStringExtra("barcodeStr").toString())
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        //监听返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && cb_batch.isChecked) {
            cb_batch.isChecked = false//取消批量操作
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initViewAndData. The print helper is closed here whether or
        // not it was initialised.
        EventBus.getDefault().unregister(this)
        PrintUtils.closeCommonApi()
    }

}
