/*
 * Shows a notice's item lines so their quantities can be adjusted and saved. The launching screen
 * passes the menu, the main record map and the lists in the extras, and getBundleExtras stores
 * them before initViewAndData builds the list and starts loading. getQuantity fetches the record,
 * picks the notice type by menu code and fills the adapter, or shows an empty or error state.
 * Saving goes through the presenter, which reads the rows and menu through the view contract;
 * showSaveSuccess then closes the screen.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.mvp.contract.AdjustmentQuantityContract
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.SanoticeSub
import com.ixterel.enterprises.mvp.presenter.AdjustmentQuantityPresenter
import com.ixterel.enterprises.mvp.ui.adapter.AdjustmentQuantityAdapter
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.UrlHelper
import kotlinx.android.synthetic.main.activity_adjustment_quantity.*
import rxhttp.wrapper.param.RxBaseHttp
import rxhttp.toParser

class AdjustmentQuantityActivity : BaseActivity<AdjustmentQuantityPresenter>(), AdjustmentQuantityContract.IAdjustmentQuantityView, StatusAction {

    private var mainTabMap: HashMap<String, Any>? = null
    private lateinit var detailMenu: Menu
    private lateinit var formSubList: ArrayList<FormSub>
    private lateinit var mainList: ArrayList<FormSub>
    lateinit var adapter: AdjustmentQuantityAdapter

    /**
     * The extras must hold detailMenu, mainList and formSubList; a missing one fails the non-null
     * assertion and throws.
     */
    override fun getBundleExtras(extras: Bundle?) {
        detailMenu = extras?.getParcelable("detailMenu")!!
        mainTabMap = extras.getSerializable("mainTabMap") as HashMap<String, Any>?
        mainList = extras.getParcelableArrayList("mainList")!!
        formSubList = extras.getParcelableArrayList("formSubList")!!
    }

    override fun getLayoutId(): Int = R.layout.activity_adjustment_quantity

    /**
     * The adapter is attached before getQuantity runs, because the request's result is written
     * straight into it.
     */
    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle("调整数量")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { finish() }
        adapter = AdjustmentQuantityAdapter()
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        showLoading()
        getQuantity()
    }

    private fun getQuantity() {
        // The request path joins "/api", the parsed button URL and the record id with no
        // separator, so a parsed URL "/a/" and id 7 give "/api/a/7".
        val btnInfo = MenuHelper.getBtnInfo(detailMenu.buttonUrls)
        // mainTabMap must be set, or the assertion throws before the request starts.
        val id = mainTabMap!!.get("id").toString()
        // The request is bound to the activity's lifecycle. Any failure shows an error whose retry
        // calls getQuantity again, repeating the whole fetch.
        rxLifeScope.launch(doTry = {
            val result = RxBaseHttp.get("/api${UrlHelper.parse(btnInfo.url)}${id}")
                .addHeader("login_type", "APP")
                .toParser(SalequantityParser()).await()
            showComplete()
            // The menu code decides which notice type the response carries
            when (detailMenu.menuCode) {
                "al_quantity" -> {
                    // If the matching notice type has no item list, the screen shows a load-source
                    // error rather than an empty list.
                    if (result.al_notice_sub == null) {
                        showEmpty(R.string.loading_source_error)
                    } else {
                        // Each item takes the header notice's notoCode, or null when the header is
                        // absent, so every row carries the header code.
                        result.al_notice_sub?.forEach { it.notoCode = result.al_notice?.notoCode }
                        adapter.setList(result.al_notice_sub)
                    }
                }
                "sale_quantity" -> {
                    if (result.sa_notice_sub == null) {
                        showEmpty(R.string.loading_source_error)
                    } else {
                        result.sa_notice_sub?.forEach { it.notoCode = result.sa_notice?.notoCode }
                        adapter.setList(result.sa_notice_sub)
                    }
                }
                "pu_quantity" -> {
                    if (result.pu_notice_sub == null) {
                        showEmpty(R.string.loading_source_error)
                    } else {
                        result.pu_notice_sub?.forEach { it.notoCode = result.pu_notice?.notoCode }
                        adapter.setList(result.pu_notice_sub)
                    }
                }
                else -> {
                    // Any other menu code has no matching notice list and ends in the same error
                    // state.
                    showEmpty(R.string.loading_source_error)
                }
            }
        }, doCatch = {
            showError(R.string.loading_error) { getQuantity() }
        })
    }

    override fun initClick() {
        btn_savesq.setOnClickListener {
            mPresenter?.postQuaniltyAdjust()
        }
    }

    override fun createPresenter(): AdjustmentQuantityPresenter? = AdjustmentQuantityPresenter()

    override fun getStatusLayout(): BaseStatusLayout = statusLayout

    /**
     * Hands the adapter's current rows to the contract's caller for saving.
     */
    override fun getAdjustment(): List<SanoticeSub> = adapter.data

    override fun getDetailMenu(): Menu = detailMenu

    override fun showSaveSuccess() {
        // RESULT_OK tells the launching screen that the adjustment was saved.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
