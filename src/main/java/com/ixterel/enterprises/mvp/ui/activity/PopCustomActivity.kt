/*
 * Shows a form screen for a menu action passed in the launching Intent, and sends the save to
 * PopCustomPresenter. getBundleExtras must run before initViewAndData, because the title and the
 * rows are built from menu. Only the "risePrice" button code produces rows: one HEADER item whose
 * childList holds a date-time field and two text fields. Tapping iv_down on a time-type row opens
 * a picker that writes the chosen value back into that FormSub. The presenter reads ids, menu and
 * dataList through the view getters, and a successful save returns RESULT_OK.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.mvp.contract.PopCustomContract
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.presenter.PopCustomPresenter
import com.ixterel.enterprises.mvp.ui.adapter.NewDocumentAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * 弹出框  定制化界面
 */
class PopCustomActivity : BaseActivity<PopCustomPresenter>(),
    PopCustomContract.IPopCustomView {

    /**
     * Handed to the adapter in initViewAndData and returned by getDataList, so it is the list the
     * presenter reads when saving.
     */
    private val dataList: MutableList<FormSub> = mutableListOf()
    private lateinit var adapter: NewDocumentAdapter
    private lateinit var menu: Menu
    /**
     * Stays null when the Intent carries no "ids" string list, and is passed to the presenter
     * unchanged through getIds.
     */
    private var ids:List<String>? = null
    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws if extras are missing or hold no "menu" Parcelable, so this screen cannot
        // start without a menu.
        menu = extras?.getParcelable("menu")!!
        ids = extras?.getStringArrayList("ids")
    }

    override fun getLayoutId(): Int = R.layout.activity_pop_custom

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle(menu.title)
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftImageButton(
            R.mipmap.ic_back_black,
            0
        )
            .setOnClickListener { finish() }
        adapter = NewDocumentAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerview).layoutManager =
            LinearLayoutManager(mActivity)
        // For any other buttonCode, dataList stays empty and the list shows no rows.
        if (menu.buttonCode=="risePrice"){
            val children = mutableListOf<FormSub>()
            children.add(FormSub().apply {
                ishow = true
                iupdate = true
                formSubmitType = "TIME_BOX_TIM"
                fieldExplain = "开始日期"
                fieldName = "startDate"
                // Pre-fills the current time in the same pattern that showDatePickerView parses,
                // so opening the picker starts from this value; submitValue starts equal to it.
                defaultValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis()))
                submitValue=defaultValue
            })
            children.add(FormSub().apply {
                ishow = true
                iupdate = true
                formSubmitType = "ONE_TXT"
                fieldExplain = "调价金额"
                fieldName = "adjustNum"
                tipsMessage = "调价金额"
            })

            children.add(FormSub().apply {
                ishow = true
                iupdate = true
                formSubmitType = "ONE_TXT"
                fieldName = "upFloatNum"
                fieldExplain = "浮动金额"
                tipsMessage = "浮动金额"
            })

            // The three fields are nested under a single HEADER item rather than added directly to
            // dataList.
            dataList.add(FormSub().apply {
                formSubmitType = "HEADER"
                childList.addAll(children)
            })
        }
        adapter.setList(dataList)
    }

    override fun initClick() {
        // Clicks on view1 and iv_scan are registered, but the listener below acts only on iv_down.
        adapter.addChildClickViewIds(R.id.view1, R.id.iv_down, R.id.iv_scan)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_down -> {
                    itemClick(position)
                }
            }
        }
        // throttleFirst ignores further taps for 1500 ms after the first one, so a quick double
        // tap calls saveData once.
        RxView.clicks(findViewById<QMUIRoundButton>(R.id.btn_save)).throttleFirst(1500, TimeUnit.MILLISECONDS)
            .subscribe { mPresenter?.saveData()}
    }

    override fun createPresenter(): PopCustomPresenter? = PopCustomPresenter()

    private fun itemClick(position: Int) {
        // The row is cast to FormSub; only the two time types open a picker, and every other type
        // does nothing.
        when ((adapter.data[position] as FormSub).formSubmitType) {
            "TIME_BOX_TIM", "DATA_BOX_TIM" -> {
                showDatePickerView(position)
            }
        }
    }

    private fun showDatePickerView(position: Int) {
        val formSub = adapter.data[position] as FormSub
        val calendar = Calendar.getInstance()
        // With no stored value, the picker opens at the current time; a stored value must match
        // yyyy-MM-dd HH:mm:ss, or parse throws ParseException.
        if (!formSub.defaultValue.isNullOrEmpty()){
            calendar.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(formSub.defaultValue)
        }
        TimePickerBuilder(
            mActivity,
            OnTimeSelectListener { date, v ->
                formSub.defaultValue = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
                // Keeps submitValue equal to the shown value so that the saved data matches the
                // picker choice; notifyItemChanged redraws only this row.
                formSub.submitValue = formSub.defaultValue
                adapter.notifyItemChanged(position)
            })
            .setLineSpacingMultiplier(2.5f)
            .setCancelColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            .setSubmitColor(ContextCompat.getColor(mActivity, R.color.color_333333))
            .setTitleBgColor(ContextCompat.getColor(mActivity, R.color.color_white))
            .setSubCalSize(14)
            .setContentTextSize(15)
            .setDate(calendar)
            .setItemVisibleCount(7)
            .setBgColor(Color.WHITE)
            .setType(booleanArrayOf(true, true, true, true, true, true))
            .build()
            .show()
    }


    override fun getIds(): List<String>? = ids

    override fun getMenu(): Menu = menu

    override fun getDataList(): List<FormSub> = dataList

    override fun showSaveSuccess() {
        // Sets RESULT_OK before closing, so a caller that started this screen for a result can
        // tell that the save succeeded.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
