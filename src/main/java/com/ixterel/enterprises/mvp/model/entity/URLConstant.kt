/*
 * Holds the server base addresses for the release and test environments.
 */
package com.ixterel.enterprises.mvp.model.entity

object URLConstant {
    /**
     * 正式环境域名
     */
    const val RELEASE_BASE_URL = "http://api.example:8700"
    /**
     *测试环境域名
     */
    const val TEST_BASE_URL = "http://203.0.113.10:8001"
}
