/*
 * Checks sign-in and the main screen against the replacement server. Each test builds its own
 * AppDriver: either login() signs in directly, or withServer().launch() stops at LoginActivity for
 * the test to type and tap. Assertions read the top activity, its dialog, toasts, logs, the user
 * held by UserManager, and files written under the app's external files folder.
 */
package com.ixterel.enterprises

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.mvp.ui.activity.LoginActivity
import com.ixterel.enterprises.mvp.ui.activity.MainActivity
import com.ixterel.enterprises.mvp.ui.dialog.AddressDialog
import com.ixterel.enterprises.mvp.ui.dialog.VersionUpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.ObjectInputStream
import javax.crypto.SecretKey

/** J2 login and J3 main screen, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @Test
    fun loginOpensMainWithFourTabsAndTheUpdateDialog() {
        val driver = AppDriver().login()
        assertTrue(driver.screen(), driver.top is MainActivity)
        val navigation = driver.top.findViewById<BottomNavigationView>(R.id.navigation)
        // The bottom navigation must hold exactly these four titles, in this order.
        assertEquals(listOf("首页", "工作台", "消息", "我的"), (0 until navigation.menu.size()).map { navigation.menu.getItem(it).title.toString() })
        assertEquals("示范钢铁有限公司", UserManager.getInstance().user.currentOrgName)
        // The server holds a newer version than the installed one: the update dialog downloads it.
        driver.settle(3000) { driver.dialog() is VersionUpdateDialog }
        // Tapping update starts the download, and the test waits until an intent leaves the app.
        driver.tap("btn_update").settle(5000) { driver.outside.isNotEmpty() }
        val install = driver.outside.single()
        // The intent sent outside carries the APK MIME type, so it is an install request.
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun loginLogsNoTokenAndLeavesNoKeyBesideTheSavedAccount() {
        val driver = AppDriver().login()
        val token = UserManager.getInstance().user.access_token!!
        // No log message may contain the access token, checked across every log line captured
        // during login.
        assertTrue(ShadowLog.getLogs().none { it.msg.orEmpty().contains(token) })
        // the account is saved in the app's shared files; the key that opens it is kept out of them
        val shared = driver.app.getExternalFilesDir(null)!!.walk().filter { it.isFile }.toList()
        // Every file is read as one serialized object. Files that fail to parse count as false
        // through getOrDefault, and none may hold a SecretKey.
        assertTrue(shared.map { it.name }.toString(),
            shared.none { f -> runCatching { ObjectInputStream(f.inputStream()).use { it.readObject() } is SecretKey }.getOrDefault(false) })
    }

    @Test
    fun savedAccountLogsInFromTheSplash() {
        AppDriver().login()
        // freshInstall = false keeps the account saved by the first login, so the splash signs in
        // without any typing.
        val restarted = AppDriver(freshInstall = false).launch()
        restarted.settle(8000) { restarted.top is MainActivity }
        assertTrue(restarted.screen(), restarted.top is MainActivity)
    }

    @Test
    fun wrongPasswordStaysOnLoginWithTheServersMessage() {
        val driver = AppDriver().withServer().launch().settle(5000) { top is LoginActivity }
        driver.type("et_user_code", "admin").type("et_user_pwd", "wrong").tap("btn_login").settle(4000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.top is LoginActivity)
    }

    @Test
    fun emptyAccountIsRefusedAndMissingAddressOpensTheAddressDialog() {
        val driver = AppDriver().withServer().launch().settle(5000) { top is LoginActivity }
        // Both fields are empty, so the first check to refuse is the missing account.
        driver.tap("btn_login").settle(3000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast())

        // Blanks the saved server address before a new launch; with both fields filled, tapping
        // login then opens AddressDialog instead of sending anything.
        SpUtil.put("sp_base_url", "")
        val fresh = AppDriver().launch().settle(5000) { top is LoginActivity }
        fresh.type("et_user_code", "admin").type("et_user_pwd", "admin123").tap("btn_login")
        assertTrue(fresh.screen(), fresh.dialog() is AddressDialog)
    }

    @Test
    fun anExpiredSessionReturnsToLogin() {
        val driver = AppDriver().login()
        AppDriver.server.reset()   // the server forgets every token: the next call answers 401
        // Opening the messages tab makes a server call, which is refused once the server has been
        // reset.
        driver.tap("item_message").settle(6000) { driver.top is LoginActivity }
        assertTrue(driver.screen(), driver.top is LoginActivity)
    }
}
