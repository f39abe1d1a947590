package com.ixterel.enterprises

import android.provider.Settings
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.ixterel.enterprises.MiscFixture.tapRow
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.ui.activity.FontSizeActivity
import com.ixterel.enterprises.mvp.ui.activity.ForgetPwdActivity
import com.ixterel.enterprises.mvp.ui.activity.LoginActivity
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity
import com.ixterel.enterprises.mvp.ui.activity.SwitchCompanyActivity
import com.ixterel.enterprises.mvp.ui.adapter.DragAdapter
import com.ixterel.enterprises.mvp.ui.adapter.MessageAdapter
import com.ixterel.enterprises.mvp.ui.fragment.MessageFragment
import com.ixterel.enterprises.mvp.ui.fragment.WorkbenchFragments
import com.ixterel.enterprises.server.StubServer
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** Logs in (admin unless told) and puts off the update offer the seed makes, leaving the home tab shown. */
private fun mainScreen(user: String = "admin", password: String = "admin123", seed: String? = null): AppDriver =
    AppDriver().login(user, password, seed).dismissUpdate()

private fun AppDriver.dismissUpdate(): AppDriver {
    settle(3000) { find("暂不更新") != null }
    find("暂不更新")?.let { tap("暂不更新") }
    return this
}

/** The texts of the shown views with this id, top to bottom. */
private fun AppDriver.textsOf(id: Int): List<String> =
    roots().flatMap { views(it) }.filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }

/** The cell of a menu grid that shows [title]. */
private fun AppDriver.cell(title: String): View = find(title)!!.parent as View

/** In the workbench's edit mode, taps the + or - of each of [titles], then saves. */
private fun AppDriver.editCommonMenus(vararg titles: String): AppDriver {
    tap("tv_amenu").settle(3000) { find("编辑常用功能") != null && cell(titles[0]).findViewById<View>(R.id.iv_imageRight).isShown }
    titles.forEach { cell(it).findViewById<View>(R.id.iv_imageRight).performClick() }
    return tap("bt_save").settle(4000) { find("编辑") != null }
}

/** The menu groups the workbench lists, each with the titles of its entries. */
private fun AppDriver.workbench(): List<Pair<String?, List<String?>>> {
    val fragment = top.let { it as MainActivity }.supportFragmentManager.fragments.filterIsInstance<WorkbenchFragments>().last()
    val adapter = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerview).adapter as DragAdapter
    return adapter.data.map { group -> group.title to group.children!!.map { it.title } }
}

/** Android resumes the screen below when the one on top closes; the driver leaves it running, so it is paused and resumed here. */
private fun AppDriver.resumeTop(): AppDriver {
    val field = AppDriver::class.java.getDeclaredField("controllers").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    (field.get(this) as List<ActivityController<*>>).last { it.get() === top }.pause().resume()
    return settle(1000)
}

/** What the server answers the signed-in user on [path] (with the app's token). */
private fun serverSays(path: String, post: Boolean = false): String {
    val b = Request.Builder().url(AppDriver.server.baseUrl() + path).header("Authorization", "Bearer " + UserManager.getInstance().user.access_token)
    if (post) b.post(okhttp3.RequestBody.create(null, "{\"limit\":{\"pn\":1,\"ps\":10},\"search\":[],\"sort\":[],\"tplId\":\"0\"}"))
    OkHttpClient().newCall(b.header("Content-Type", "application/json").build()).execute().use { return it.body!!.string() }
}

private fun AppDriver.opened(): AuthorityMenu = top.intent.getParcelableExtra<AuthorityMenu>("data")!!

/** J4 home tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HomeTabTest {

    @Test
    fun homeShowsToDosWarningsAndCommonMenusAndAToDoOpensItsAuditList() {
        val d = mainScreen()
        d.settle(5000) { textsOf(R.id.tv_agency_content).isNotEmpty() }
        assertEquals(listOf("采购订单CG2024013待审核", "采购订单CG2024012待审核", "采购订单CG2024010待审核"), d.textsOf(R.id.tv_agency_content))
        assertEquals(listOf("采购磅单BD7504扣重1.5吨，请核实", "采购合同HT2024002将于" + LocalDate.now().plusDays(10) + "到期"), d.textsOf(R.id.tv_warning_content))
        assertEquals(listOf("采购订单", "车辆登记", "销售订单"), d.textsOf(R.id.tv_name))

        tapRow(d, "采购订单CG2024013待审核").settle(5000) { top is QueryListActivity && find("CG2024013") != null }
        assertTrue(d.screen(), d.top is QueryListActivity)
        assertEquals("PU_NOTICE_CHECK", d.opened().menuCode)
        assertEquals("CG2024013", d.top.intent.getStringExtra("code"))
        assertTrue(d.screen(), d.find("订单号: CG2024013") != null)
    }

    @Test
    fun aWarningWithoutACodeStillShowsItsText() {
        // the weighing warnings name a field the rows leave out: their code is empty
        val seed = JsonParser.parseString(StubServer.defaultSeed()).asJsonObject
        seed["warnRules"].asJsonArray[0].asJsonObject.addProperty("code", "noSuchField")
        val d = mainScreen(seed = seed.toString())
        d.settle(5000) { textsOf(R.id.tv_warning_content).isNotEmpty() }
        assertEquals("采购磅单扣重1.5吨，请核实", d.textsOf(R.id.tv_warning_content).first())
    }

    @Test
    fun commonMenusAddedByAUserWithoutAnyShowOnHome() {
        val d = mainScreen("lisi", "ls123456")
        d.settle(5000) { textsOf(R.id.tv_agency_content).isNotEmpty() }
        assertEquals(emptyList<String>(), d.textsOf(R.id.tv_name))
        d.tap("item_workbench").settle(5000) { find("采购合同") != null }
        d.editCommonMenus("采购合同")
        d.tap("item_home").settle(4000) { textsOf(R.id.tv_name).contains("采购合同") }
        assertEquals(listOf("采购合同"), d.textsOf(R.id.tv_name))
    }

    @Test
    fun moreShowsTheWorkbenchInPlaceOfHome() {
        val d = mainScreen()
        d.tap("tv_more").settle(5000) { find("MTR700") != null }
        val shown = (d.top as MainActivity).supportFragmentManager.fragments.filter { it.isVisible }
        assertEquals(listOf(WorkbenchFragments::class.java), shown.map { it.javaClass })
        assertTrue(d.screen(), d.find("采购订单CG2024013待审核") == null)
    }
}

/** J5 workbench tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class WorkbenchTabTest {

    @Test
    fun groupsListTheirEntriesWithSubGroupsLiftedAndPcOnlyEntriesHidden() {
        val d = mainScreen()
        d.tap("item_workbench").settle(5000) { find("MTR700") != null }
        val groups = d.workbench()
        assertEquals(listOf("采购管理", "销售管理", "门岗管理", "审核管理", "报表中心", "监控与决策"), groups.map { it.first })
        // the sub-group 质检化验 gives way to its entries; 系统设置 is for the PC only
        assertEquals(listOf("采购订单", "采购合同", "废钢定级", "废钢复判", "二次扣重", "采购批量确认", "化验单", "化验调整", "送样单"), groups[0].second)
        assertEquals(listOf("集中监控", "智能决策", "MTR700"), groups[5].second)
    }

    @Test
    fun aMenuOpensItsScreen() {
        val d = mainScreen()
        d.tap("item_workbench").settle(5000) { find("车辆登记") != null }
        tapRow(d, "车辆登记").settle(5000) { top is QueryListActivity && find("豫D56789") != null }
        assertTrue(d.screen(), d.top is QueryListActivity && d.find("登记号: DJ0005") != null)
        assertEquals("tr_registry", d.opened().menuCode)
    }

    @Test
    fun editModeAddsAndRemovesCommonMenusAndSavesThemOnTheServer() {
        val d = mainScreen()
        d.tap("item_workbench").settle(5000) { find("车辆登记") != null }
        // + on an entry that is not common yet, - on one that is
        d.editCommonMenus("采购合同", "车辆登记")
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        val common = JsonParser.parseString(serverSays("api/sys-menu-user-define/useMenus")).asJsonObject["data"].asJsonArray.map { it.asJsonObject["title"].asString }
        assertEquals(listOf("采购订单", "销售订单", "采购合同"), common)
        d.tap("item_home").settle(4000) { textsOf(R.id.tv_name).contains("采购合同") }
        assertEquals(listOf("采购订单", "销售订单", "采购合同"), d.textsOf(R.id.tv_name))
    }

    @Test
    fun theMenuAMessageOpenedStaysClosedWhenTheEditedWorkbenchReloads() {
        val d = mainScreen()
        d.tap("item_message").settle(5000) { find("合同到期提醒") != null }
        tapRow(d, "合同到期提醒").settle(6000) { top is QueryListActivity }
        d.top.onBackPressed()
        d.settle(2000) { top is MainActivity }
        d.editCommonMenus("采购合同")
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast())
        d.settle(2000) { top !is MainActivity }
        assertTrue(d.screen(), d.top is MainActivity)
    }
}

/** J6 messages tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class MessageTabTest {

    private fun messages(d: AppDriver): MessageAdapter =
        (d.top as MainActivity).supportFragmentManager.fragments.filterIsInstance<MessageFragment>().last().adapter

    @Test
    fun messagesComeNewestFirstPageByPage() {
        // eight more messages for admin than the seed's four, two days old: twelve in all, over two pages of ten
        val seed = JsonParser.parseString(StubServer.defaultSeed()).asJsonObject
        val rows = seed["tables"].asJsonObject["msg"].asJsonObject["rows"].asJsonArray
        for (i in 1..8) rows.add(JsonParser.parseString("[\"98$i\",\"2001\",\"NOTICE\",\"通知\",\"第${i}条\",\"旧通知$i\",\"pu_notice\",\"\",\"true\",\"示范钢铁有限公司\",\"@-2 0$i:00:00\",\"示范集团\"]"))
        val d = AppDriver().withServer()
        AppDriver.server.reset(seed.toString())
        d.launch().settle(5000) { top is LoginActivity }
        d.type("et_user_code", "admin").type("et_user_pwd", "admin123").tap("btn_login").settle(8000) { top is MainActivity }
        d.dismissUpdate().tap("item_message").settle(5000) { messages(this).data.size == 10 }
        assertEquals(listOf("车辆入厂通知", "合同到期提醒", "采购订单待审核", "销售订单待审核", "旧通知8", "旧通知7"), messages(d).data.take(6).map { it.msgTitle })
        assertEquals("示范集团--示范钢铁有限公司", d.textsOf(R.id.tv_content).first())

        val refresh = d.roots().flatMap { d.views(it) }.filterIsInstance<SmartRefreshLayout>().last { it.isShown }
        // the pull-to-refresh of the tab's start settles first (its animation runs on the app's clock)
        repeat(20) { if (refresh.state != RefreshState.None) d.pass(500) }
        assertTrue(refresh.autoLoadMore())
        repeat(20) { if (messages(d).data.size < 12) d.pass(500) }
        assertEquals(listOf("旧通知2", "旧通知1"), messages(d).data.drop(10).map { it.msgTitle })
    }

    @Test
    fun theFirstPageShowsEachMessageOnceWhenTheTabsOwnRefreshStartsBeforeItArrives() {
        val d = mainScreen()
        // the server holds its answers until the pull-to-refresh the tab starts on opening has asked too
        synchronized(AppDriver.server) { d.tap("item_message").pass(1000) }
        d.settle(5000) { messages(this).data.size >= 4 }.settle(1000)
        assertEquals(listOf("车辆入厂通知", "合同到期提醒", "采购订单待审核", "销售订单待审核"), messages(d).data.map { it.msgTitle })
    }

    @Test
    fun clearAllEmptiesTheListOnTheServer() {
        val d = mainScreen()
        d.tap("item_message").settle(5000) { messages(this).data.size == 4 }
        val fragment = (d.top as MainActivity).supportFragmentManager.fragments.filterIsInstance<MessageFragment>().last()
        d.views(fragment.requireView()).filterIsInstance<ImageButton>().single().performClick()
        d.settle(500) { find("是否清空消息列表？") != null }
        d.tap("确认").settle(4000) { messages(this).data.isEmpty() }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(messages(d).data.isEmpty())
        assertTrue(serverSays("api/msg-manage/my/msg", post = true).contains("\"list\":[]"))
    }

    @Test
    fun aUserWithoutMessagesSeesTheEmptyNotice() {
        val d = mainScreen("lisi", "ls123456")
        d.tap("item_message").settle(5000) { find("暂无消息") != null }
        assertTrue(d.screen(), d.find("暂无消息") != null && messages(d).data.isEmpty())
    }

    @Test
    fun aMessageOpensTheMenuItNames() {
        val d = mainScreen()
        d.tap("item_message").settle(5000) { find("合同到期提醒") != null }
        tapRow(d, "合同到期提醒").settle(6000) { top is QueryListActivity && find("合同号: HT2024002") != null }
        assertTrue(d.screen(), d.top is QueryListActivity && d.find("合同号: HT2024002") != null)
        assertEquals("pu_contract", d.opened().menuCode)
        assertEquals("HT2024002", d.top.intent.getStringExtra("code"))
    }
}

/** J7 mine tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class MineTabTest {

    @Test
    fun handsetRegistrationShowsTheCodeTheServerHandsOut() {
        val d = mainScreen()
        Settings.Secure.putString(d.app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60002")
        d.tap("item_mine").settle(2000)
        assertEquals("未注册", (d.find("tv_registe_code") as TextView).text.toString())
        d.tap("rl_Handheld_register").settle(4000) { (find("tv_registe_code") as TextView).text.toString() != "未注册" }
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        assertEquals("SC0002", (d.find("tv_registe_code") as TextView).text.toString())
        assertEquals("SC0002", UserManager.getInstance().user.handsetCode)
    }

    @Test
    fun switchingCompanyChangesTheShownCompanyAndItsMenus() {
        val d = mainScreen()
        d.tap("item_mine").settle(2000)
        assertEquals("示范钢铁有限公司", (d.find("tv_user_phone") as TextView).text.toString())
        val oldToken = UserManager.getInstance().user.access_token
        d.tap("rl_switch_company").settle(4000) { top is SwitchCompanyActivity && find("示范物流有限公司") != null }
        fun checked() = d.views(d.top.window.decorView).filterIsInstance<CheckBox>().map { it.isChecked }
        assertEquals(listOf(true, false), checked())

        tapRow(d, "示范物流有限公司").settle(6000) { ShadowToast.getTextOfLatestToast() == "切换成功" }
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(false, true), checked())
        // the token was refreshed, and the new one speaks for the new company
        assertNotEquals(oldToken, UserManager.getInstance().user.access_token)
        assertTrue(serverSays("api/sys-user/current-company").contains("示范物流有限公司"))

        d.top.onBackPressed()
        d.settle(2000) { top is MainActivity }.resumeTop()
        assertEquals("示范物流有限公司", (d.find("tv_user_phone") as TextView).text.toString())
        d.tap("item_workbench").settle(4000) { find("车辆登记") != null }
        assertEquals(listOf("销售管理", "门岗管理", "监控与决策"), d.workbench().map { it.first })
    }

    @Test
    fun changedPasswordLetsTheUserInWithTheNewOneOnly() {
        val d = mainScreen()
        d.tap("item_mine").settle(2000).tap("rl_change_pwd").settle(2000) { top is ForgetPwdActivity }
        d.type("et_phone", "admin123").type("et_passwd", "newpass1").type("et_two_passwd", "newpass1").tap("btn_reset_pwd")
        d.settle(5000) { top is LoginActivity }
        assertTrue(d.screen(), d.top is LoginActivity)

        d.type("et_user_code", "admin").type("et_user_pwd", "admin123").tap("btn_login").settle(4000) { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        assertTrue(d.top is LoginActivity)
        // the login button takes one tap in 1.5 s
        d.settle(1600).type("et_user_pwd", "newpass1").tap("btn_login").settle(8000) { top is MainActivity }
        assertTrue(d.screen(), d.top is MainActivity)
    }

    @Test
    fun aMismatchedRepeatIsRefusedOnThePage() {
        val d = mainScreen()
        d.tap("item_mine").settle(2000).tap("rl_change_pwd").settle(2000) { top is ForgetPwdActivity }
        d.type("et_phone", "admin123").type("et_passwd", "newpass1").type("et_two_passwd", "newpass2").tap("btn_reset_pwd").settle(1000)
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast())
        assertTrue(d.top is ForgetPwdActivity)
    }

    @Test
    fun fontSizeChangesTheTextSizeAfterRestart() {
        val d = mainScreen()
        d.tap("item_mine").settle(2000)
        val before = (d.find("tv_user_info") as TextView).textSize
        val main = d.top
        d.tap("rl_font_size").settle(2000) { top is FontSizeActivity }
        val slider = d.find("fsv_font_size")!!
        val preview = (d.find("tv_font_size1") as TextView).textSize
        // the largest of the four steps
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, slider.width - 1f, slider.height / 2f, 0))
        }
        assertTrue((d.find("tv_font_size1") as TextView).textSize > preview)
        d.top.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        d.settle(1000) { find("确定") != null }.tap("确定")
        d.settle(10000) { top is MainActivity && top !== main }.dismissUpdate()
        d.tap("item_mine").settle(2000)
        assertEquals(1.14286f, com.ixterel.enterprises.common.util.SpUtil.get("sp_font_size", 0f) as Float, 0.0001f)
        assertTrue((d.find("tv_user_info") as TextView).textSize > before)
    }

    @Test
    fun logoutReturnsToLogin() {
        val d = mainScreen()
        d.tap("item_mine").settle(2000).tap("btn_sign_out").settle(1000) { find("确认退出当前用户登录？") != null }
        d.tap("确定").settle(3000) { top is LoginActivity }
        assertTrue(d.screen(), d.top is LoginActivity)
        assertEquals(null, UserManager.getInstance().user.access_token)
    }
}
