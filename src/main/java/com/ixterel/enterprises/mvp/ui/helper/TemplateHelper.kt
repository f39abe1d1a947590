/*
 * Turns template configuration values into display-ready values: JSON date offsets become
 * timestamps relative to the current clock, range keywords become date or date-time strings for
 * picker types, style codes become TextStyle values, and label text becomes a button weight. Every
 * function is stateless but reads the clock on each call, so results depend on when they run.
 * Timestamps use the yyyy-MM-dd HH:mm:ss pattern, and range results join their two ends with a
 * comma.
 */
package com.ixterel.enterprises.mvp.ui.helper

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.util.DateUtil
import com.ixterel.enterprises.mvp.model.entity.DateInfo
import com.ixterel.enterprises.mvp.model.entity.DateInfos
import com.ixterel.enterprises.mvp.model.entity.TextStyle
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object TemplateHelper {

    /**
     * 日期配置
     */
    @SuppressLint("SimpleDateFormat")
    fun dateConversion(data: String?): String? {
        if (data.isNullOrEmpty()) {
            return null
        }
        // A 19-character value is taken to be an already formatted yyyy-MM-dd HH:mm:ss timestamp
        // and returned unchanged; any other length is parsed as DateInfo JSON.
        if (data!!.length == 19) {
            return data
        }
        val gson = Gson()
        // Malformed JSON makes Gson throw, and nothing here catches it, so the exception reaches
        // the caller.
        val convertData = gson.fromJson(data, DateInfo::class.java)
        val calendar = GregorianCalendar()
        calendar.time = Date(System.currentTimeMillis())
         // Offsets apply in order from year down to second; a zero field is skipped, a mark of "-"
         // subtracts, and any other mark adds. Calendar.add clamps the day, so March 31 minus one
         // month lands on the last day of February.
         if (convertData.year != 0) {
            if (convertData.yearMark == "-") {
                calendar.add(Calendar.YEAR, 0-convertData.year)
            } else {
                calendar.add(Calendar.YEAR, convertData.year)
            }
        }
        if (convertData.month != 0) {
            if (convertData.monthMark == "-") {
                calendar.add(Calendar.MONTH, 0 - convertData.month)
            } else {
                calendar.add(Calendar.MONTH, convertData.month)
            }
        }
        if (convertData.day != 0) {
            if (convertData.dayMark == "-") {
                    calendar.add(Calendar.DAY_OF_MONTH,  0- convertData.day)
            } else {
                calendar.add(Calendar.DAY_OF_MONTH, convertData.day)
            }
        }
        if (convertData.hour != 0) {
            if (convertData.hourMark == "-") {
                calendar.add(Calendar.HOUR,  0- convertData.hour)
            } else {
                calendar.add(Calendar.HOUR, convertData.hour)
            }
        }
        if (convertData.minute != 0) {
            if (convertData.minuteMark == "-") {
                calendar.add(Calendar.MINUTE,  0- convertData.minute)
            } else {
                calendar.add(Calendar.MINUTE, convertData.minute)
            }
        }
        if (convertData.second != 0) {
            if (convertData.secondMark == "-") {
                calendar.add(Calendar.SECOND,  0- convertData.second)
            } else {
                calendar.add(Calendar.SECOND, convertData.second)
            }
        }
        // Formatted with the device's default time zone.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(calendar.timeInMillis))
    }


    /**
     * dateRange is either a JSON object with start, end, startTime and endTime, or a plain keyword
     * used for both ends.
     */
    fun getDefaultDate(dateType: String?, dateRange: String?): String {
        // A non-JSON string fails to parse, and a null dateRange makes the !! throw, which the
        // same catch swallows; either way jsonRange is null and the raw value is used as both
        // start and end.
        val jsonRange = try {
            JSONObject(dateRange!!)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        var start: String? = dateRange
        var end: String? = dateRange
        var startTime = "00:00:00"
        var endTime = "23:59:59"

        // A JSON range without startTime or endTime keeps the defaults 00:00:00 / 23:59:59, which
        // optString returns for a missing key.
        if (jsonRange != null) {
            // A missing start or end key gives "", which getTime treats like any unknown keyword,
            // producing today's date.
            start = jsonRange.optString("start")
            end = jsonRange.optString("end")
            startTime = jsonRange.optString("startTime", startTime)
            endTime = jsonRange.optString("endTime", endTime)
        }

        val startDate = getTime("yyyy-MM-dd", start)
        val endDate = getTime("yyyy-MM-dd", end)

        // For example, dateType "dateTimePickerRange" with {"start":"AWeek","end":"onDay"} yields
        // the date seven days ago at 00:00:00, a comma, then today at 23:59:59. Any other dateType
        // returns "".
        when (dateType) {
            "datePicker" -> return startDate
            "datePickerRange" -> return "$startDate,$endDate"
            "dateTimePicker" -> return "$startDate $startTime"
            "dateTimePickerRange" -> return "$startDate $startTime,$endDate $endTime"
        }

        return ""
    }

    @SuppressLint("SimpleDateFormat")
    private fun getTime(format: String, data: String?): String {
        // Keywords are exact, case-sensitive matches that count back from today, by days through
        // getDateBeforeOrAfterDay or by months through getDateBeforeOrAfterMonth.
        when (data) {
            "oneDay" -> return DateUtil.getDateBeforeOrAfterDay(-1, format)
            "twoDay" -> return DateUtil.getDateBeforeOrAfterDay(-2, format)
            "threeDay" -> return DateUtil.getDateBeforeOrAfterDay(-3, format)
            "fourDay" -> return DateUtil.getDateBeforeOrAfterDay(-4, format)
            "fiveDay" -> return DateUtil.getDateBeforeOrAfterDay(-5, format)
            "sixDay" -> return DateUtil.getDateBeforeOrAfterDay(-6, format)
            "onDay" -> return DateUtil.getDateBeforeOrAfterDay(0, format)
            "AWeek" -> return DateUtil.getDateBeforeOrAfterDay(-7, format)
            "TwoWeeks" -> return DateUtil.getDateBeforeOrAfterDay(-14, format)
            "ThreeWeeks" -> return DateUtil.getDateBeforeOrAfterDay(-21, format)
            "OneMont" -> return DateUtil.getDateBeforeOrAfterMonth(-1, format)
            "ThreeMonths" -> return DateUtil.getDateBeforeOrAfterMonth(-3, format)
            "FiveMonths" -> return DateUtil.getDateBeforeOrAfterMonth(-5, format)
            "SixMonths" -> return DateUtil.getDateBeforeOrAfterMonth(-6, format)
        }
        // Any other value, including null and "", gives today's date in the requested format.
        return SimpleDateFormat(format, Locale.CHINA).format(Date())
    }

    fun textStyle(context: Context, data: String?): TextStyle {
        // The two image codes share one color resource and size 15f and differ only in the third
        // constructor argument; SMALL_APP_LIST_GREY uses 12f, and any other code, null included,
        // falls back to 14f. Both of these use the second color resource.
        return when (data) {
            "BIG_APP_LIST_IMAGE" -> {
                TextStyle(ContextCompat.getColor(context, R.color.color_333333), 15f, 1)
            }
            "MIDDLE_APP_LIST_IMAGE" -> {
                TextStyle(ContextCompat.getColor(context, R.color.color_333333), 15f, 2)
            }
            "SMALL_APP_LIST_GREY" -> {
                TextStyle(ContextCompat.getColor(context, R.color.color_666666), 12f)
            }
            else -> TextStyle(ContextCompat.getColor(context, R.color.color_666666), 14f)
        }
    }

    /**
     * 模型转字符串
     */
    fun getTransString(data: Any?): String? {
        // Null stays null, so callers can tell an absent value from the text "null".
        if (data == null) {
            return null
        }
        if (data is Boolean) {
            return if (data == true) {
                "true"
            } else {
                "false"
            }
        }
        // Every other type goes through toString, so the Double 3.0 becomes "3.0", not "3".
        return data.toString()
    }

    /**
     * 获得按钮权重
     */
    fun getBtnWeight(data: String?): Float {
        if (data.isNullOrEmpty()) {
            return 2f
        }
        val length = data!!.length
        // Weight rises by one for each two characters of label: lengths 1–2 give 2f, 3–4 give 3f,
        // 5–6 give 4f, and 7 or more give 5f. Length counts UTF-16 units.
        when {
            length <= 2 -> return 2f
            length <= 4 -> return 3f
            length <= 6 -> return 4f
            else -> return 5f
        }
    }

    /**
     * 日期配置
     */
    @SuppressLint("SimpleDateFormat")
    fun dateConversions(data: String?): String? {
        if (data.isNullOrEmpty()) {
            return null
        }
        // The keyword "now" returns the current time and skips JSON parsing.
        if (data == "now") {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        }
        if (data!!.length == 19) {
            return data
        }
        val gson = Gson()
        // DateInfos carries two parallel field sets: the plain ones build the start of the range
        // and the ones suffixed 2 build the end.
        val convertData = gson.fromJson<DateInfos>(data, DateInfos::class.java)
        val calendar = GregorianCalendar()
        calendar.time = Date(System.currentTimeMillis())
        // Zero fields are not skipped here; adding zero leaves the calendar unchanged, so the
        // result is the same as skipping them.
        if (convertData.yearMark == "-") {
            calendar.add(Calendar.YEAR, 0 - convertData.year)
        } else {
            calendar.add(Calendar.YEAR, convertData.year)
        }
        if (convertData.monthMark == "-") {
            calendar.add(Calendar.MONTH, 0 - convertData.month)
        } else {
            calendar.add(Calendar.MONTH, convertData.month)
        }
        if (convertData.dayMark == "-") {
            calendar.add(Calendar.DAY_OF_MONTH, 0 - convertData.day)
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, convertData.day)
        }
        // For hour, minute and second, the mark "fixed" sets the field to an absolute value
        // instead of shifting it. Because this runs after the day shift, day 1 with mark "-" plus
        // fixed 0:0:0 gives yesterday at 00:00:00. Milliseconds are not reset, but the output
        // pattern does not show them.
        when (convertData.hourMark) {
            "fixed" -> calendar.set(Calendar.HOUR_OF_DAY, convertData.hour)
            "-" -> calendar.add(Calendar.HOUR_OF_DAY, 0 - convertData.hour)
            else -> calendar.add(Calendar.HOUR_OF_DAY, convertData.hour)
        }
        when (convertData.minuteMark) {
            "fixed" -> calendar.set(Calendar.MINUTE, convertData.minute)
            "-" -> calendar.add(Calendar.MINUTE, 0 - convertData.minute)
            else -> calendar.add(Calendar.MINUTE, convertData.minute)
        }
        when (convertData.secondMark) {
            "fixed" -> calendar.set(Calendar.SECOND, convertData.second)
            "-" -> calendar.add(Calendar.SECOND, 0 - convertData.second)
            else -> calendar.add(Calendar.SECOND, convertData.second)
        }

        // The end calendar starts again from the current time rather than from the start value, so
        // the two ends are computed independently; day2 0 with fixed 23, 59, 59 gives today at
        // 23:59:59.
        val calendar2 = GregorianCalendar()
        calendar2.time = Date(System.currentTimeMillis())
        if (convertData.yearMark2 == "-") {
            calendar2.add(Calendar.YEAR, 0 - convertData.year2)
        } else {
            calendar2.add(Calendar.YEAR, convertData.year2)
        }
        if (convertData.monthMark2 == "-") {
            calendar2.add(Calendar.MONTH, 0 - convertData.month2)
        } else {
            calendar2.add(Calendar.MONTH, convertData.month2)
        }
        if (convertData.dayMark2 == "-") {
            calendar2.add(Calendar.DAY_OF_MONTH, 0 - convertData.day2)
        } else {
            calendar2.add(Calendar.DAY_OF_MONTH, convertData.day2)
        }
        when (convertData.hourMark2) {
            "fixed" -> calendar2.set(Calendar.HOUR_OF_DAY, convertData.hour2)
            "-" -> calendar2.add(Calendar.HOUR_OF_DAY, 0 - convertData.hour2)
            else -> calendar2.add(Calendar.HOUR_OF_DAY, convertData.hour2)
        }
        when (convertData.minuteMark2) {
            "fixed" -> calendar2.set(Calendar.MINUTE, convertData.minute2)
            "-" -> calendar2.add(Calendar.MINUTE, 0 - convertData.minute2)
            else -> calendar2.add(Calendar.MINUTE, convertData.minute2)
        }
        when (convertData.secondMark2) {
            "fixed" -> calendar2.set(Calendar.SECOND, convertData.second2)
            "-" -> calendar2.add(Calendar.SECOND, 0 - convertData.second2)
            else -> calendar2.add(Calendar.SECOND, convertData.second2)
        }
        // Returns "start,end" in the same pattern; nothing checks that the start comes before the
        // end.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(calendar.timeInMillis)) + "," + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(calendar2.timeInMillis))
    }
}
