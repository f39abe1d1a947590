package com.ixterel.enterprises.common.util

/**
 * 简述: 正则校验工具类
 */
object RegxUtil {

    /**
     * 车牌号：省份简称 + 发牌机关字母 + 号码。
     * 普通车牌为5位字母或数字（末位可为挂、学、警、港、澳）；
     * 新能源车牌为6位：小型车 D/F + 1位字母或数字 + 4位数字，大型车 5位数字 + D/F。
     * 字母不含 I 和 O。
     */
    private val PLATE_NUM = Regex(
        "^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领]" +
                "[A-HJ-NP-Z]" +
                "(?:[A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警港澳]" +
                "|[DF][A-HJ-NP-Z0-9][0-9]{4}" +
                "|[0-9]{5}[DF])$"
    )

    /**
     * 是否为正确的车牌号
     */
    fun isPlateNum(plateNum: String?): Boolean {
        if (plateNum.isNullOrEmpty()) return false
        return PLATE_NUM.matches(plateNum)
    }
}
