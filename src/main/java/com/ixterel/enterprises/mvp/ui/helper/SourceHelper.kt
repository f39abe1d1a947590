/*
 * Translates a status code into its Chinese display label: general codes (entry, end, gates 1 to
 * 9), shipping-step codes prefixed FH_, receiving-step codes prefixed SH_, and pass-through codes
 * prefixed TJ_. The lookup is a single exact, case-sensitive match over fixed strings and keeps no
 * state; null or any unmapped code yields an empty string, not the code itself.
 */
package com.ixterel.enterprises.mvp.ui.helper

object SourceHelper {
    /**
     * Callers can treat an empty result as "unknown code"; for example "FH_CALL" gives "发货叫号",
     * while "fh_call" or null gives "".
     */
    fun getReStatus(data: String?): String {
        return when (data) {
            "ENTERED" -> "已录入"
            // 通用
            "END" -> "结束"
            "DOOR_1" -> "门禁1"
            "DOOR_2" -> "门禁2"
            "DOOR_3" -> "门禁3"
            "DOOR_4" -> "门禁4"
            "DOOR_5" -> "门禁5"
            "DOOR_6" -> "门禁6"
            "DOOR_7" -> "门禁7"
            "DOOR_8" -> "门禁8"
            "DOOR_9" -> "门禁9"

            // 发货
            "FH_CALL" -> "发货叫号"
            "FH_IN_DOOR" -> "发货入厂"
            "FH_OUT_DOOR" -> "发货出厂"
            "FH_TARE_WEIGH" -> "发货过皮重"
            "FH_GROSS_WEIGH" -> "发货过毛重"
            "FH_GROSS_1" -> "发货过毛重1"
            "FH_GROSS_2" -> "发货过毛重2"
            "FH_TARE_1" -> "发货过皮重1"
            "FH_TARE_2" -> "发货过皮重2"
            "FH_GRANDTR_WEIGH" -> "发货过磅取皮"
            "FH_SCENE_CONFIRM" -> "发货现场确认"
            "FH_INNER_PARK_CALL" -> "发货厂内停车场叫号"
            "FH_OUTER_PARK_CALL" -> "发货厂外停车场叫号"
            "FH_SUTTLE_CALCULATE" -> "发货净重"
            "FH_SIGN_IN" -> "发货签到"

            // 收货
            "SH_CALL" -> "收货叫号"
            "SH_IN_DOOR" -> "收货入厂"
            "SH_OUT_DOOR" -> "收货出厂"
            "SH_TARE_WEIGH" -> "收货过皮重"
            "SH_GROSS_WEIGH" -> "收货过毛重"
            "SH_GROSS_1" -> "收货过毛重1"
            "SH_GROSS_2" -> "收货过毛重2"
            "SH_TARE_1" -> "收货过皮重1"
            "SH_TARE_2" -> "收货过皮重2"
            "SH_GRANDTR_WEIGH" -> "收货取皮"
            "SH_SCENE_CONFIRM" -> "收货现场确认"
            "SH_INNER_PARK_CALL" -> "收货厂内停车场叫号"
            "SH_OUTER_PARK_CALL" -> "收货厂外停车场叫号"
            "SH_SUTTLE_CALCULATE" -> "收货净重"
            "SH_SIGN_IN" -> "收货签到"

            // 途径
            "TJ_IN_YARD" -> "经过门禁入"
            "TJ_ING_PLACE" -> "途径地点"
            "TJ_OUT_YARD" -> "经过门禁出"

            else -> ""
        }
    }

}
