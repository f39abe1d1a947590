/*
 * Carries a nullable integer event code alongside an optional payload of any type, with the
 * recognised codes defined as constants.
 */
package com.ixterel.enterprises.mvp.model.entity

data class BtnEvent<T>(
    var event: Int? = null,
    var data: T? = null
) {
    /**
     * The codes are distinct and consecutive, running from 1000 through 1004.
     */
    companion object {
        const val BTN_EVENT_INTERFACE = 1000
        const val BTN_EVENT_TWO_INTERFACE = 1001
        const val BTN_EVENT_UPLOAD_IMG = 1002
        const val BTN_EVENT_VIEW_IMG = 1003
        const val BTN_EVENT_MODIFY = 1004
    }
}
