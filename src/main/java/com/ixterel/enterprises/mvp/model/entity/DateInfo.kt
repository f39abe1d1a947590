/*
 * Holds six numeric date-time parts, from year through second, each paired with a nullable mark
 * string; numbers default to 0 and marks to null.
 */
package com.ixterel.enterprises.mvp.model.entity

data class DateInfo(
        var yearMark: String? = null,
        var year: Int = 0,
        var monthMark: String? = null,
        var month: Int = 0,
        var dayMark: String? = null,
        var day: Int = 0,
        var hourMark: String? = null,
        var hour: Int = 0,
        var minuteMark: String? = null,
        var minute: Int = 0,
        var secondMark: String? = null,
        var second: Int = 0
)
