/*
 * Formats the current date shifted by a number of days or months, with the caller's pattern and
 * Locale.CHINA.
 */
package com.ixterel.enterprises.common.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {
    /**
     * 获取一个前（后）几天的日期
     */
    fun getDateBeforeOrAfterDay(day: Int, pattern: String): String{
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // A negative day moves backwards, and Calendar rolls over month and year, so -1 on the
        // first of a month gives the previous month's last day.
        calendar.add(Calendar.DATE, day)
        val format = SimpleDateFormat(pattern, Locale.CHINA)
        return format.format(calendar.time)
    }
    /**
     * 获取一个前（后）几个月的日期
     */
    fun getDateBeforeOrAfterMonth(month: Int, pattern: String): String{
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        // Calendar clamps the day to the target month, so day 31 shifted into a 30-day month
        // becomes day 30.
        calendar.add(Calendar.MONTH, month)
        val format = SimpleDateFormat(pattern, Locale.CHINA)
        return format.format(calendar.time)
    }

}
