/*
 * Holds shared constants for the app: the file provider authority, the name of the event that
 * refreshes the waybill home page, and the item-type codes for the home, document and report
 * lists. Each item-type code is the 1000 base plus a small offset. Each group's numbering starts
 * again at 1001, so codes are unique only within their own group.
 */
package com.ixterel.enterprises.mvp.model.entity

object Constant {
    private const val NUMBER = 1000

    /**
     * 项目文件ID
     */
    const val AUTHORITY = "com.ixterel.enterprises.fileProvider"
    /**
     * 当天运单返回首页刷新数据广播
     */
    const val EVENT_REFRESH_WAYBILL_HOME = "refreshWaybillHome"
    /**
     * 首页item类型
     */
    const val HOME_HEADER : Int = (NUMBER + 1) //头部信息
    const val HOME_COMMON_FUNCTIONS : Int = (NUMBER + 2) //常用功能
    const val HOME_AGENCY : Int = (NUMBER + 3) //代办事项
    const val HOME_WARNING : Int = (NUMBER + 4) //预警

    /**
     * Document codes use the same 1001-upward range as the home codes. For example,
     * DOCUMENT_ITEM_TYPE_HEADER and HOME_HEADER are both 1001, so codes from different groups
     * cannot be told apart if they are mixed in one list.
     */
    const val DOCUMENT_ITEM_TYPE_HEADER = NUMBER + 1  //头部信息
    const val DOCUMENT_ITEM_TYPE_EDIT_TEXT = NUMBER + 2  //EditText
    const val DOCUMENT_ITEM_TYPE_BUTTON = NUMBER + 3  //多选按钮
    const val DOCUMENT_ITEM_TYPE_SINGLE_BUTTON = NUMBER + 4  //单选按钮
    const val DOCUMENT_ITEM_TYPE_HANDHELD_BTNS = NUMBER + 5  //手提按钮
    const val DOCUMENT_ITEM_TYPE_SCAN = NUMBER + 6  //扫描
    const val DOCUMENT_ITEM_TYPE_EMPTY : Int = (NUMBER + 7) //空白
    const val DOCUMENT_ITEM_TYPE_FOOTER : Int = (NUMBER + 8) //页脚
    const val DOCUMENT_ITEM_TYPE_TEXT : Int = (NUMBER + 9) //文本
    const val DOCUMENT_ITEM_TYPE_IMAGE = NUMBER + 10  //图片

    /**
     * Report codes also restart at 1001. REPORT_TYPE_EMPTY is 1000 + 4 = 1004, which is the same
     * value as HOME_WARNING and DOCUMENT_ITEM_TYPE_SINGLE_BUTTON.
     */
    const val REPORT_TYPE_EDIT_TEXT : Int = (NUMBER + 1) //EditText
    const val REPORT_TYPE_BUTTON : Int = (NUMBER + 2) //多选按钮
    const val REPORT_TYPE_PERIOD : Int = (NUMBER + 3) //日期选择
    const val REPORT_TYPE_EMPTY : Int = (NUMBER + 4) //空白

    /**
     * 按钮点击时间限制
     */
    const val CLICK_INTERVAL_TIME : Long = 1500
}
