/*
 * Holds two parallel sets of date-time values, each giving year, month, day, hour, minute and
 * second as an Int with a nullable String mark beside it; the second set repeats the first under
 * names ending in 2.
 */
package com.ixterel.enterprises.mvp.model.entity

/**
 * Each number defaults to 0 and each mark to null, so an unset field reads as 0, not missing. All
 * twenty-four properties are mutable and count in equality.
 */
data class DateInfos (
    var yearMark: String? = null,//年字
    var year: Int = 0,//年
    var monthMark: String? = null,//月字
    var month: Int = 0,//月
    var dayMark: String? = null,
    var day: Int = 0,//日
    var hourMark: String? = null,
    var hour: Int = 0,

    var minuteMark: String? = null,
    var minute: Int = 0,//分
    var secondMark: String? = null,
    var second: Int = 0,//秒


    var yearMark2: String? = null,
    var year2: Int = 0,//年
    var monthMark2: String? = null,
    var month2: Int = 0,//月
    var dayMark2: String? = null,
    var day2: Int = 0,//日
    var hourMark2: String? = null,
    var hour2: Int = 0,
    var minuteMark2: String? = null,
    var minute2: Int = 0,//分
    var secondMark2: String? = null,
    var second2: Int = 0
)
