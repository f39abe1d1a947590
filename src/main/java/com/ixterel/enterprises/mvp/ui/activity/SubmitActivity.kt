/*
 * Shows a form built from a server template, prefilled from passed-in data, and lets the user save
 * it. The menu and two maps arrive as extras. SubmitPresenter reads them through the getters,
 * loads the template and calls back showTemplateSuccess or showTemplateFail. All template fields
 * become children of one HEADER row in NewDocumentAdapter. The save button calls the presenter's
 * saveData, and a successful save closes the screen.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.mvp.contract.SubmitContract
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.presenter.SubmitPresenter
import com.ixterel.enterprises.mvp.ui.adapter.NewDocumentAdapter
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper
import kotlinx.android.synthetic.main.activity_submit.*

/**
 * <p>描述：表单填写提交</p>
 */
class SubmitActivity : BaseActivity<SubmitPresenter>(), SubmitContract.ISubmitView, StatusAction {
    private lateinit var menu:Menu
    // Both maps come from the extras. Only dataMap is read here, to prefill fields; subMap is
    // handed to the presenter through getSubMap.
    private lateinit var subMap:HashMap<String,Any?>
    private lateinit var dataMap:HashMap<String,Any?>
    private lateinit var adapter: NewDocumentAdapter
    // Set only when a template with at least one field arrives; otherwise it stays uninitialized.
    private lateinit var template: Template

    override fun getStatusLayout(): BaseStatusLayout {
        return statusLayout
    }

    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws if the extras or the "menu" entry are missing. After it, extras is known
        // to be non-null for the next two lines.
        menu = extras?.getParcelable("menu")!!
        // If the entry is missing, casting null to the non-null HashMap type throws.
        subMap = extras.getSerializable("subMap") as HashMap<String,Any?>
        dataMap = extras.getSerializable("dataMap") as HashMap<String,Any?>
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_submit
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle(menu.title)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }

        adapter = NewDocumentAdapter()

        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(mActivity)

        // The loading state stays until the presenter reports success, empty or failure.
        showLoading()
        mPresenter?.getTemplate()
    }

    override fun initClick() {
        btn_save.setOnClickListener {
            mPresenter?.saveData()
        }
    }

    override fun createPresenter(): SubmitPresenter? {
        return SubmitPresenter()
    }

    override fun getMenu(): Menu {
        return menu
    }

    override fun getSubMap(): HashMap<String, Any?> {
        return subMap
    }

    override fun getDataMap(): HashMap<String, Any?> {
        return dataMap
    }

    override fun showTemplateSuccess(template: Template?) {
        // A null template or a null or empty field list shows the empty state instead of the form.
        if (template != null && !template.formSubList.isNullOrEmpty()) {
            this@SubmitActivity.template = template
            val documentTemplate = FormSub()
            // One wrapper row holds every field as a child, so the adapter receives a list of
            // exactly one item.
            documentTemplate.formSubmitType = "HEADER"
            documentTemplate.childList = arrayListOf()
            template.formSubList!!.forEach {
                // The copy takes the changes below (cleared tipsMessage, new defaultValue), so the
                // template's own items are left as they were.
                val formSub = it.copy()
                formSub.tipsMessage = null
                val defaultValue = TemplateHelper.getTransString(dataMap[formSub.fieldName])
                // For ENUM fields the stored value is matched against option values and the label
                // is shown. For example, dataMap value "1" with option (value "1", label "Yes")
                // gives defaultValue "Yes". With no match the copied defaultValue stays; with
                // several matches the last one wins.
                if (formSub.fieldType=="ENUM"){
                    formSub.options?.forEach {option ->
                        if (option.value==defaultValue){
                            formSub.defaultValue= option.label
                        }
                    }
                }else{
                    formSub.defaultValue = defaultValue
                }
                documentTemplate.childList!!.add(formSub)
            }
            adapter.setList(arrayListOf(documentTemplate))
            showComplete()
        } else {
            showEmpty(R.string.loading_no_template_data)
        }
    }

    override fun showTemplateFail() {
        // The retry action shows loading again and repeats the template request.
        showError(R.string.loading_error) {
            showLoading()
            mPresenter?.getTemplate()
        }
    }

    override fun showSaveDataSuccess() {
        finish()
    }
}
