package com.ixterel.enterprises

import com.ixterel.enterprises.mvp.ui.activity.LoginActivity
import com.ixterel.enterprises.mvp.ui.dialog.AddressDialog
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1: a fresh install, launched from the launcher, ends on the login screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun freshInstallOpensLoginWithItsAddressDialog() {
        val driver = AppDriver().launch()
        driver.settle(5000) { driver.top is LoginActivity }
        assertTrue(driver.screen(), driver.top is LoginActivity)
        assertNotNull(driver.find("et_user_code"))
        assertNotNull(driver.find("et_user_pwd"))
        driver.tap("btn_set_address")
        assertTrue(driver.screen(), driver.dialog() is AddressDialog)
    }
}
