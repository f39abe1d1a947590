/*
 * Runs QueryListPresenter and MenuHelper without the list screen, against the stub server after a
 * real login. The @Before step fetches the authority menu, builds a ListView for the 采购订单 entry,
 * attaches it and waits until the template has arrived. Tests then set the view's query fields
 * (mode, tab, text, page, size, fields) and call load(), which clears the view's source, asks the
 * presenter for a page and waits for the callback to fill it again. rowOf wraps one such query in
 * a save and restore of those fields. Status buttons are checked through the reloads and failures
 * counters that the presenter's callbacks bump.
 */
package com.ixterel.enterprises

import com.ixterel.enterprises.mvp.contract.QueryListContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.model.entity.Source
import com.ixterel.enterprises.mvp.model.entity.Template
import com.ixterel.enterprises.mvp.presenter.QueryListPresenter
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/**
 * The rules the query list rests on, checked through QueryListPresenter and MenuHelper against the
 * replacement server, with a plain view standing in for the list fragment: how the drawer's fields
 * and the status tabs become a search, which page is asked for, which request each buttonCode makes,
 * and what the user is told when the server refuses a status change.
 */
@RunWith(RobolectricTestRunner::class)
class QueryRulesTest {
    /**
     * Used only for waiting here: each asynchronous presenter call is followed by driver.settle
     * with a condition on the view.
     */
    private lateinit var driver: AppDriver
    private lateinit var view: ListView
    private val presenter = QueryListPresenter()

    @Before
    fun signIn() {
        driver = AppDriver().login()
        // first throws if no child menu has this title, so setup fails before any test runs.
        val menu = ApiService.getInstance().getAuthorityMenu().blockingFirst()
            .flatMap { it.children.orEmpty() }.first { it.title == "采购订单" }
        view = ListView(menu)
        presenter.attachView(view)
        // Must finish before any query, because ListView.getTemplate dereferences tpl with !! and
        // throws while it is still null.
        presenter.getTemplate()
        driver.settle(5000) { view.tpl != null }
    }

    @Test
    fun drawerFieldsBecomeConditionsByKind() {
        // as the drawer leaves them: a range box gives ge/le, a yes/no box eq, text like
        val fields = view.tpl!!.listSubList!!.filter { it.iallowAdvanceQuery }.map { it.copy() }
        // A range value is "start,end" in one string, here 20 days back to 5 days back.
        fields.first { it.fieldName == "orderDate" }.submitValue = "${LocalDate.now().minusDays(20)},${LocalDate.now().minusDays(5)}"
        fields.first { it.fieldName == "icheck" }.submitValue = "0"
        fields.first { it.fieldName == "deCompanyName" }.submitValue = "晋源"
        assertEquals("DATA_RANGE_BOX", fields.first { it.fieldName == "orderDate" }.detailsUrl)
        assertEquals("BOOLEAN", fields.first { it.fieldName == "icheck" }.detailsUrl)
        // The presenter reads these through getdataLists; only fields allowing advanced query are
        // given values.
        view.fields = fields

        // CG2024010 is the only order meeting all three conditions together.
        assertEquals(listOf("CG2024010"), load())
    }

    @Test
    fun statusTabsAndSearchTextBecomeAnAndOfAnOrGroup() {
        // mode, tab and text reach the presenter as getTypes, getType and getFilterText.
        view.mode = 1
        view.tab = "invalid"
        assertEquals(listOf("CG2024006"), load())

        view.tab = "effective"
        view.text = "豫北"
        assertEquals(listOf("CG2024011", "CG2024008", "CG2024005", "CG2024002"), load())

        view.tab = "all"
        view.text = "废钢"
        assertEquals(listOf("CG2024012", "CG2024009", "CG2024006", "CG2024003"), load())
    }

    @Test
    fun pagingSendsTheViewsPageAndSize() {
        // Page size 5: page 1 holds rows 1–5, page 2 rows 6–10, so page 3 holds whatever is left,
        // here the three oldest orders.
        view.size = 5
        view.page = 1
        assertEquals(5, load().size)
        view.page = 3
        val last = load()
        assertEquals(listOf("CG2024003", "CG2024002", "CG2024001"), last)
    }

    @Test
    fun buttonCodePicksTheRequest() {
        val buttons = view.tpl!!.menuList
        val row = rowOf("CG2024003")

        // getMenu finds a button of the template by its code; getBtnEventData pairs it with the
        // chosen rows, and !! fails the test if either yields null.
        val audit = MenuHelper.getBtnEventData(MenuHelper.getMenu("audit", buttons)!!, listOf(row))!!
        assertEquals(1000, audit.event)
        val update = MenuHelper.getBtnEventData(MenuHelper.getMenu("update", buttons)!!, listOf(row))!!
        assertEquals(1004, update.event)
        assertEquals(row, update.data)
        // A create button makes no request from a row, so no event data comes back.
        assertNull(MenuHelper.getBtnEventData(MenuHelper.getMenu("create", buttons)!!, listOf(row)))
        // isShowTipsDialog gives the confirmation text, or null when the button needs none.
        assertNull(MenuHelper.isShowTipsDialog(MenuHelper.getMenu("audit", buttons)!!))
        assertEquals("此操作将永久删除该数据, 是否继续?", MenuHelper.isShowTipsDialog(MenuHelper.getMenu("delete", buttons)!!))
        // the view-image code fetches pictures, as the picture code does
        val viewImage = Menu(buttonCode = "getViewImage", buttonUrls = "{\"url\":\"/sys-file-type/photo/list\",\"method\":\"POST\",\"img_url\":\"/sys-file-type/getImg/\"}")
        assertEquals(1003, MenuHelper.getBtnEventData(viewImage, listOf(row))?.event)

        // the audit request changes the row and the list reloads
        @Suppress("UNCHECKED_CAST")
        presenter.btnInterface(audit.data as Observable<BaseResult<HashMap<String, Any?>>>)
        // reloads only moves in showBtnInterfaceSuccess, so a count above 0 means the audit went
        // through.
        driver.settle(5000) { view.reloads > 0 }
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        // rowOf queries the server again, so this reads the stored row and not the copy taken
        // before the audit.
        assertEquals("1", rowOf("CG2024003")["icheck"].toString())

        // delete sends the chosen ids and the row is gone
        val delete = MenuHelper.getBtnEventData(MenuHelper.getMenu("delete", buttons)!!, listOf(rowOf("CG2024005")))!!
        assertEquals(1000, delete.event)
        @Suppress("UNCHECKED_CAST")
        presenter.btnInterface(delete.data as Observable<BaseResult<HashMap<String, Any?>>>)
        // The audit already made reloads 1, so the delete must raise it to 2.
        driver.settle(5000) { view.reloads > 1 }
        view.mode = 1
        view.tab = "all"
        view.text = "CG2024005"
        assertEquals(emptyList<String>(), load())
    }

    @Test
    fun refusedStatusChangeShowsTheServersReasonAndKeepsTheList() {
        // CG2024001 is already audited, which the server's refusal text below confirms.
        val audited = rowOf("CG2024001")
        val audit = MenuHelper.getBtnEventData(MenuHelper.getMenu("audit", view.tpl!!.menuList)!!, listOf(audited))!!
        @Suppress("UNCHECKED_CAST")
        presenter.btnInterface(audit.data as Observable<BaseResult<HashMap<String, Any?>>>)
        driver.settle(5000) { view.failures > 0 }

        assertEquals(1, view.failures)
        // A refusal goes to showBtnInterfaceFail only, and the list is not reloaded.
        assertEquals(0, view.reloads)
        assertEquals("CG2024001已审核或已作废，不能审核", ShadowToast.getTextOfLatestToast())
    }

    /** Runs the presenter's page query and returns the order numbers it got. */
    private fun load(): List<String> {
        // Cleared so the wait below can only be met by the answer to this call, not by an earlier
        // page.
        view.source = null
        presenter.getSource()
        driver.settle(5000) { view.source != null }
        // A row without notoCode shows up as the text "null".
        return view.source!!.list.orEmpty().map { it["notoCode"].toString() }
    }

    private fun rowOf(code: String): HashMap<String, Any?> {
        // The view's five query settings are saved here and restored below, so rowOf leaves the
        // calling test's query as it was.
        val keep = listOf(view.mode, view.tab, view.text, view.page, view.size)
        view.mode = 1; view.tab = "all"; view.text = code; view.page = 1; view.size = 10
        // Copied into a new map, so later loads that replace view.source leave the returned row
        // alone; first throws if the code is not on the page.
        val row = HashMap<String, Any?>(load().let { view.source!!.list!!.first { it["notoCode"] == code } })
        view.mode = keep[0] as Int; view.tab = keep[1] as String; view.text = keep[2] as String?
        view.page = keep[3] as Int; view.size = keep[4] as Int
        return row
    }

    /** The list fragment's side of the contract, holding what the presenter reads and reports. */
    private class ListView(private val menu: AuthorityMenu) : QueryListContract.IQueryListView {
        /**
         * Null until showTemplateSuccess; getTemplate depends on it being set.
         */
        var tpl: Template? = null
        var fields: List<FormSub> = emptyList()
        var mode = 0
        var tab = "all"
        var text: String? = null
        var page = 1
        var size = 10
        var source: Source? = null
        /**
         * Counts successful button requests; failures counts refused ones.
         */
        var reloads = 0
        var failures = 0

        override fun getType() = tab
        override fun getTypes() = mode
        override fun getPs() = size
        override fun getPn() = page
        override fun getFilterText() = text
        override fun getAuthorityMenu() = menu
        override fun getTemplate() = tpl!!
        override fun getdataLists() = fields
        override fun showTemplateSuccess(template: Template?) { tpl = template }
        override fun showTemplateFail() {}
        override fun showSourceSuccess(source: Source) { this.source = source }
        /**
         * The map form of the result is ignored; load waits only on the Source form.
         */
        override fun showSourceSuccess(source: HashMap<String, Any>?) {}
        override fun showSourceFail(type: Int) {}
        override fun showBtnInterfaceSuccess() { reloads++ }
        override fun showBtnInterfaceFail() { failures++ }
        override fun showLoadingDialog(content: String, isCancel: Boolean) {}
        override fun hideLoadingDialog() {}
        override fun getStringXml(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
    }
}
