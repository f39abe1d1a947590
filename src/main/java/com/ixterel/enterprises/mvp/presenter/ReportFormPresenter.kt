/*
 * Drives a report screen through three server calls: load the form template for the current menu,
 * submit the filled form to get a search id and build a report view URL from it, and look up
 * combobox options as the user types. The template id parsed in getTemplate is kept in tplId and
 * reused by getSource, so getTemplate has to succeed first for getSource to send a template id.
 * Results go back to the view, and server error messages are shown as toasts.
 */
package com.ixterel.enterprises.mvp.presenter

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.ReportFormContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Search
import com.ixterel.enterprises.mvp.model.entity.Value
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class ReportFormPresenter : BasePresenter<ReportFormContract.IReportFormView>(), ReportFormContract.IReportFormPresenter {

    /**
     * Set only by getTemplate. It stays null until a url path containing "=" has been parsed, and
     * getSource sends whatever value it holds at that moment.
     */
    private var tplId: String? = null

    override fun getTemplate() {
        val urlPath = view.getAuthorityMenu().urlPath
        // The template id is the part after "=" in the menu's url path
        val list = urlPath?.split("=")
        // A null path, or one without "=", gives fewer than two parts, so the view is told the
        // template failed and no request is made.
        if (list == null || list.size < 2) {
            ToastUtil.showLong(view.getStringXml(R.string.loading_no_interface_url))
            view.showTemplateFail()
            return
        }
        // Only index 1 is taken. For example, "report?tplId=42" gives "42", and "a=b=c" gives "b".
        tplId = list[1]
        val observable = ApiService.getInstance().getReportFormTemplate(tplId)
        addSubscribe(
                observable,
                object : BaseObserver<BaseResult<MutableList<FormSub>>>(compositeDisposable) {
                    override fun onSuccess(t: BaseResult<MutableList<FormSub>>) {
                        // The template's field list goes to the view, which later hands the same
                        // FormSub items back through getDataList when getSource builds the search.
                        view.showTemplateSuccess(t.getData())
                    }

                    override fun onError(msg: String) {
                        ToastUtil.showLong(msg)
                        view.showTemplateFail()
                    }
                }
        )
    }

    override fun getSource() {
        // The body is client, tplId and a search list. Each field adds one "lk" condition, and
        // each date range adds a "ge" and "le" pair, so one text field plus one range sends three
        // Search entries.
        val params: MutableMap<String, Any?> = HashMap()
        val searchList = ArrayList<Search>()
        params["client"] = ""
        params["tplId"] = tplId
        params["search"] = searchList
        for (formSub in view.getDataList()) {
            if (formSub.searchType == "datePickerRange" || formSub.searchType == "dateTimePickerRange") {
                // Range values are "start,end" and become a ge/le pair; an empty range or a start
                // alone leaves the missing bound null, as other empty fields are sent
                val submitValue: String? = formSub.submitValue
                val split = submitValue?.split(",")
                // For example, "a,b" gives ge a and le b, while "a" gives ge a and a null le
                // bound.
                val search1 = Search(formSub.field, "ge", split?.getOrNull(0))
                search1.label = formSub.fieldName
                searchList.add(search1)
                val search2 = Search(formSub.field, "le", split?.getOrNull(1))
                search2.label = formSub.fieldName
                searchList.add(search2)
            } else {
                // Every other search type matches with "lk" on the raw submitValue, which may be
                // null.
                val search = Search(formSub.field, "lk", formSub.submitValue)
                search.label = formSub.fieldName
                searchList.add(search)
            }
        }
        val observable = ApiService.getInstance().getReportFormSource(tplId, params)
        addSubscribe(
                observable,
                object : BaseObserver<BaseResult<String?>>(compositeDisposable) {
                    override fun onSuccess(t: BaseResult<String?>) {
                        // The report path is appended straight after the domain with no separator,
                        // so the domain registered under "baseURL" must end with a slash for the
                        // URL to be well formed. The reply data becomes the searchId query value.
                        val domain = RetrofitUrlManager.getInstance().fetchDomain("baseURL").toString()
                        val reportUrl = domain + "api/easy/report/view?tplId=" + tplId + "&searchId=" + t.getData()
                        view.showSourceSuccess(reportUrl)
                    }

                    override fun onError(msg: String) {
                        ToastUtil.showLong(msg)
                        view.showSourceFail()
                    }
                }
        )
    }

    override fun searchCombox(searchText: String?, tpFiledId: String?) {
        // Asks for at most 10 options whose title matches searchText for the field tpFiledId, with
        // code sent empty. searchInfo is filled after it is placed in params, and that works
        // because params holds the map itself.
        val params: MutableMap<String, Any?> = HashMap()
        val searchInfo: MutableMap<String, Any?> = HashMap()
        params["searchInfo"] = searchInfo
        params["size"] = 10
        params["tpFiledId"] = tpFiledId
        searchInfo["code"] = ""
        searchInfo["title"] = searchText
        val observable = ApiService.getInstance().searchCombox(params)
        addSubscribe(
                observable,
                object : BaseObserver<BaseResult<MutableList<Value>>>(compositeDisposable) {
                    override fun onSuccess(t: BaseResult<MutableList<Value>>) {
                        view.showSearchComboxSuccess(t.getData())
                    }

                    // A failure only shows a short toast. The view gets no failure callback, so
                    // its option list stays as it was.
                    override fun onError(msg: String) {
                        ToastUtil.showShort(msg)
                    }
                }
        )
    }

}
