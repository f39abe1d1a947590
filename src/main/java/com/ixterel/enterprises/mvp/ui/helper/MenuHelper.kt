/*
 * Turns a server-supplied menu tree into the entries a screen needs, and maps a pressed button to
 * a BtnEvent that says what to do next. getMenuLocationList and getMenuTypeList filter Menu lists
 * by their menuTypeExplain, and getMenu picks one entry by buttonCode. getBtnEventData reads that
 * entry's buttonUrls JSON through getBtnInfo, builds a request body from the selected rows and
 * hands it to UrlHelper to get an Observable or a map of them. The remaining predicates only
 * compare buttonCode with fixed codes so callers can branch on the pressed button. The object
 * keeps no state, so its functions can be called in any order.
 */
package com.ixterel.enterprises.mvp.ui.helper

import com.google.gson.Gson
import com.ixterel.enterprises.mvp.model.entity.BtnEvent
import com.ixterel.enterprises.mvp.model.entity.BtnInfo
import com.ixterel.enterprises.mvp.model.entity.Menu
import io.reactivex.Observable
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

/**
 * A stateless singleton: every function works only on its arguments.
 */
object MenuHelper {
    const val MENU_NEWLY: String = "newly"
    const val MENU_BATCH: String = "batch"
    const val MENU_DETAIL: String = "detail"
    const val MENU_COLUMN: String = "column"
    const val MENU_NO_DATA: String = "noData"
    /**
     * 获取菜单位置列表
     */
    fun getMenuLocationList(menuType: String, menuList: List<Menu?>?): MutableList<Menu> {
        // A null or empty input gives a fresh empty list rather than null, unlike getMenuTypeList,
        // so callers can iterate the result directly.
        if (menuList == null || menuList.isEmpty()) {
            return arrayListOf()
        }
        val resultList = ArrayList<Menu>()
        // collectLeafMenus walks the tree depth-first and appends to resultList in input order, so
        // a matching parent contributes its leaf descendants but not itself.
        collectLeafMenus(resultList, menuType, menuList)
        return resultList
    }

    /**
     * Only menus whose menuTypeExplain contains menuType are kept, and a parent that fails the
     * test drops its whole subtree, because children are visited only after the parent passes. For
     * example, a matching parent with children B (matching) and C (not matching) adds only B, and
     * the parent is left out because it has children.
     */
    private fun collectLeafMenus(resultList: MutableList<Menu>, menuType: String, menuList: List<Menu?>) {
        for (item in menuList) {
            // Null items and items without menuTypeExplain are skipped silently.
            if (item?.menuTypeExplain == null || !item.menuTypeExplain!!.contains(menuType)) continue
            // build flavor check
            if ("2025_henan_shuncheng" == "2025_huahengnengyuan" && item?.menuCode == "appsampleCreate") {
                resultList.add(item)
                continue
            }
            // A non-null but empty children list counts as a leaf, so such a menu is added itself.
            if (item?.children != null && item.children!!.isNotEmpty()) {
                collectLeafMenus(resultList, menuType, item.children!!)
            } else {
                resultList.add(item)
            }
        }
    }

    /**
     * 获取菜单类型列表
     */
    fun getMenuTypeList(btnType: String, menuList: List<Menu?>?): MutableList<Menu>? {
        // Returns null for a null or empty input, but an empty list when entries exist and none
        // match, so callers must handle both.
        if (menuList == null || menuList.isEmpty()) {
            return null
        }
        val resultList = ArrayList<Menu>()
        // Only the top level is scanned, with no descent into children; a matching entry keeps its
        // children attached as they are.
        for (item in menuList) {
            if (item?.menuTypeExplain == null || item.menuTypeExplain!!.isEmpty()) {
                continue
            }
            if (item.menuTypeExplain!!.contains(btnType)) {
                resultList.add(item)
            }
        }
        return resultList
    }

    fun getMenu(btnCode: String, menuList: List<Menu?>?): Menu? {
        if (menuList == null || menuList.isEmpty()) {
            return null
        }
        for (item in menuList) {
            // Returns the first entry whose buttonCode equals btnCode. Null entries and entries
            // with a null or empty code are passed over, so an empty btnCode never matches.
            if (!item?.buttonCode.isNullOrEmpty() &&
                item?.buttonCode == btnCode) {
                return item
            }
        }
        return null
    }

    /**
     * 获取按钮请求信息实体类
     */
    fun getBtnInfo(buttonUrls: String?): BtnInfo {
        // buttonUrls holds the button's request settings as JSON. A missing or empty string gives
        // a default BtnInfo, so callers can read method, url and parameter without a null check on
        // the object.
        if (buttonUrls == null || buttonUrls.isEmpty()) {
            return BtnInfo()
        }
        // A new Gson instance parses on each call, and malformed JSON makes Gson throw rather than
        // return a default.
        return Gson().fromJson(buttonUrls, BtnInfo::class.java)
    }

    /**
     * 获取按钮事件按所需的数据
     */
    fun getBtnEventData(menu: Menu, dataList: List<Map<String, Any?>>): BtnEvent<*>? {
        // A menu without a buttonCode produces no event, as do confirmPayment and any code not
        // named in a branch below.
        val code = menu.buttonCode ?: return null
        when (code) {
            "applyCall", "saConfirm", "doorOUtConfirm", "sampConfirm", "saCancelConfirm", "mulDisaudit", "delete", "enable", "outDoorReleaseConfirm", "inDoor", "oneWeighEntrance", "outDoor", "letout", "completion", "orderOpen", "puConfirm", "weighConfirm", "cancelSampConfirm", "auto", "letin", "audit", "disaudit", "obsolete", "checkCall", "loadConfirm", "mulAudit", "orderClose", "doorConfirm", "recover", "puCancelConfirm", "emptyLoadConfirm", "uploadFjd", "disable", "disauto", "cancelLoadConfirm", "handleCall", "letoutSh" -> {
                // For generic interface buttons the body always carries "ids", one per selected
                // row. For audit on two rows with id 5 and 7, the body becomes {"ids": [5, 7],
                // "check": true}, and then the configured parameters are merged in.
                val data: MutableMap<String?, Any?> = HashMap()
                val idList: MutableList<Any?> = ArrayList()
                // Order open and close rows carry their key under "id_1" instead of "id". A row
                // without the key adds a null entry rather than being skipped.
                if (menu.buttonCode == "orderOpen" || menu.buttonCode == "orderClose") {
                    for (item in dataList) {
                        idList.add(item["id_1"])
                    }
                } else {
                    for (item in dataList) {
                        idList.add(item["id"])
                    }
                }
                data["ids"] = idList
                // "check" is set to true for the approving and enabling codes, false for their
                // reverses, and left out for every other code in this branch.
                if (menu.buttonCode == "audit" ||
                    menu.buttonCode == "mulAudit" ||
                    menu.buttonCode == "enable" ||
                    menu.buttonCode == "recover" ||
                    menu.buttonCode == "auto") {
                    data["check"] = true
                } else if (menu.buttonCode == "disaudit" ||
                    menu.buttonCode == "mulDisaudit" ||
                    menu.buttonCode == "disable" ||
                    menu.buttonCode == "obsolete" ||
                    menu.buttonCode == "disauto"
                ) {
                    data["check"] = false
                }

                // "confirm" is sent as the strings "1" and "0", not as booleans.
                if (menu.buttonCode == "puConfirm" ||
                    menu.buttonCode == "saConfirm") {
                    data["confirm"] = "1"
                } else if (menu.buttonCode == "puCancelConfirm" ||
                    menu.buttonCode == "saCancelConfirm") {
                    data["confirm"] = "0"
                }
                val btnInfo = getBtnInfo(menu.buttonUrls)
                // putAll runs after ids, check and confirm are set, so a parameter from buttonUrls
                // with the same key replaces the value derived here.
                if (btnInfo.parameter != null) {
                    data.putAll(btnInfo.parameter!!)
                }
                val btnEvent = BtnEvent<Any>()
                btnEvent.event = BtnEvent.BTN_EVENT_INTERFACE
                // The event's data is the Observable itself, built by UrlHelper from the parsed
                // method, url and the body above.
                btnEvent.data = UrlHelper.getBtnObservable(btnInfo.method, btnInfo.url, data)
                return btnEvent
            }
            "update_common", "addAll", "out_door_edit", "update", "sampUpload", "updates", "openCamera", "copy", "confirmUpload" -> {
                val confirmEvent = BtnEvent<Any>()
                if (menu.buttonCode == "updates" || menu.buttonCode == "update" || menu.buttonCode == "update_common" || menu.buttonCode == "out_door_edit" || menu.buttonCode == "copy") {
                    confirmEvent.event = BtnEvent.BTN_EVENT_MODIFY
                } else {
                    confirmEvent.event = BtnEvent.BTN_EVENT_UPLOAD_IMG
                }
                // Only the first selected row is passed on. An empty dataList throws
                // IndexOutOfBoundsException here, so callers must supply at least one row, as in
                // every branch that reads dataList[0].
                confirmEvent.data = dataList[0]
                return confirmEvent
            }
            "cancelChopping", "chopping" -> {
                val cancelChoppingData: MutableMap<String?, Any?> = HashMap()
                val cancelChoppingIdList: MutableList<Any?> = ArrayList()
                // The ids come from the nested weigh sub-records of the first row, not from the
                // row itself. The unchecked cast needs "confirmWeighSubVoList" to hold a list, or
                // the cast throws.
                val cancelChoppingSubVoList = dataList[0]["confirmWeighSubVoList"] as MutableList<Map<String?, Any?>>
                for (item in cancelChoppingSubVoList) {
                    cancelChoppingIdList.add(item["weighSubId"])
                }
                cancelChoppingData["ids"] = cancelChoppingIdList
                val cancelChoppingInfo = getBtnInfo(menu.buttonUrls)
                if (cancelChoppingInfo.parameter != null) {
                    cancelChoppingData.putAll(cancelChoppingInfo.parameter!!)
                }
                val cancelChoppingEvent = BtnEvent<Any>()
                cancelChoppingEvent.event = BtnEvent.BTN_EVENT_INTERFACE
                cancelChoppingEvent.data = UrlHelper.getBtnObservable(cancelChoppingInfo.method, cancelChoppingInfo.url, cancelChoppingData)
                return cancelChoppingEvent
            }
            "upControlPoint", "downControlPoint" -> {
                // Two requests are prepared under "interface1" and "interface2". The first uses
                // method and url with the row id appended and no body; the second sends the id and
                // a flag to sure_url with sure_method.
                val upControlPointInfo = getBtnInfo(menu.buttonUrls)
                val data: MutableMap<String?, Any?> = HashMap()
                val upControlPointDatas: MutableMap<String?, Any?> = HashMap()
                upControlPointDatas["id"] = dataList[0]["id"]
                // The flag is the reverse of the button: upControlPoint sends upOrDowControlPoint
                // = false, and downControlPoint sends true.
                if (menu.buttonCode == "upControlPoint") {
                    data["interface1"] = UrlHelper.getBtnObservable(upControlPointInfo.method, upControlPointInfo.url.toString() + "" + dataList[0]["id"], null)
                    upControlPointDatas["upOrDowControlPoint"] = false
                } else if (menu.buttonCode == "downControlPoint") {
                    data["interface1"] = UrlHelper.getBtnObservable(upControlPointInfo.method, upControlPointInfo.url.toString() + "" + dataList[0]["id"], null)
                    upControlPointDatas["upOrDowControlPoint"] = true
                }
                data["interface2"] = UrlHelper.getBtnObservable(upControlPointInfo.sure_method, upControlPointInfo.sure_url, upControlPointDatas)
                val upControlPointEvent = BtnEvent<Any>()
                // BTN_EVENT_TWO_INTERFACE marks data as a map of two Observables rather than a
                // single one.
                upControlPointEvent.event = BtnEvent.BTN_EVENT_TWO_INTERFACE
                upControlPointEvent.data = data
                return upControlPointEvent
            }
            "picture", "getViewImage" -> {
                val data: MutableMap<String?, Any?> = HashMap()
                val cameraInfo = getBtnInfo(menu.buttonUrls)
                val observable: Observable<*>?
                if (menu.buttonCode == "getViewImage") {
                    val datas: MutableMap<String?, Any?> = HashMap()
                    datas["regCode"] = dataList[0]["regCode"]
                    datas["plateNumber"] = dataList[0]["plateNumber"]
                    observable = UrlHelper.getBtnObservable(cameraInfo.method, cameraInfo.url.toString(), datas)
                } else {
                    observable = UrlHelper.getBtnObservable(cameraInfo.method, cameraInfo.url.toString() + "/" + dataList[0]["regCode"], null)
                }
                data["interface"] = observable
                // The image address comes from passing the domain registered as "baseURL" in
                // RetrofitUrlManager and the configured img_url to UrlHelper.jointApi, apart from
                // the request above.
                data["imgUrl"] = UrlHelper.jointApi(RetrofitUrlManager.getInstance().fetchDomain("baseURL"), cameraInfo.img_url)
                val cameraEvent = BtnEvent<Any>()
                cameraEvent.event = BtnEvent.BTN_EVENT_VIEW_IMG
                cameraEvent.data = data
                return cameraEvent
            }
            "cy" -> {
                // Unlike the generic branch, only the first row's regCode is sent, and configured
                // parameters are not merged.
                val cyData: MutableMap<String?, Any?> = HashMap()
                cyData["regCode"] = dataList[0]["regCode"]
                val cyBtnInfo = getBtnInfo(menu.buttonUrls)
                val cyBtnEvent = BtnEvent<Any>()
                cyBtnEvent.event = BtnEvent.BTN_EVENT_INTERFACE
                cyBtnEvent.data = UrlHelper.getBtnObservable(cyBtnInfo.method, cyBtnInfo.url, cyData)
                return cyBtnEvent
            }
            "call" -> {
                // The first row's numpCode is nested as {"entitysub": {"prefix_call": numpCode}},
                // and configured parameters are not merged.
                val callData: MutableMap<String?, Any?> = HashMap()
                val guardhouseData: MutableMap<String?, Any?> = HashMap()
                guardhouseData["prefix_call"] = dataList[0]["numpCode"]
                callData["entitysub"] = guardhouseData
                val callBtnInfo = getBtnInfo(menu.buttonUrls)
                val callBtnEvent = BtnEvent<Any>()
                callBtnEvent.event = BtnEvent.BTN_EVENT_INTERFACE
                callBtnEvent.data = UrlHelper.getBtnObservable(callBtnInfo.method, callBtnInfo.url, callData)
                return callBtnEvent
            }
            "uploadErpAssay" -> {
                // Sends the first row's weighNo and weighSubId, then merges the configured
                // parameters, which can replace either key.
                val assayData: MutableMap<String?, Any?> = HashMap()
                assayData["weighNo"] = dataList[0]["weighNo"]
                assayData["weighSubId"] = dataList[0]["weighSubId"]
                val assayBtnInfo = getBtnInfo(menu.buttonUrls)
                if (assayBtnInfo.parameter != null) {
                    assayData.putAll(assayBtnInfo.parameter!!)
                }
                val assayBtnEvent = BtnEvent<Any>()
                assayBtnEvent.event = BtnEvent.BTN_EVENT_INTERFACE
                assayBtnEvent.data = UrlHelper.getBtnObservable(assayBtnInfo.method, assayBtnInfo.url, assayData)
                return assayBtnEvent
            }
            "confirmPayment" -> {
                return null
            }
        }
        return null
    }

    /**
     * 是否为显示是否删除、作废提示窗
     */
    fun isShowTipsDialog(menu: Menu): String? {
        // Returns the confirmation text to show before delete or obsolete; null means the action
        // needs no prompt.
        if (menu.buttonCode == "delete") {
            return "此操作将永久删除该数据, 是否继续?"
        } else if (menu.buttonCode == "obsolete") {
            return "此操作将作废该数据, 是否继续?"
        }
        return null
    }

    /**
     * 是否为修改
     */
    fun isUpdate(menu: Menu): Boolean {
        // Matches only the single code update, while isChangeData covers the wider edit set.
        return menu.buttonCode == "update"
    }

    /**
     * 是否为修改或复制
     */
    fun isChangeData(menu: Menu): Boolean {
        // The same code set that getBtnEventData maps to BTN_EVENT_MODIFY.
        return menu.buttonCode == "updates" || menu.buttonCode == "update" || menu.buttonCode == "update_common" || menu.buttonCode == "out_door_edit" || menu.buttonCode == "copy"
    }

    /**
     * 是否为补单
     */
    fun isMakeup(menu: Menu): Boolean {
        return (menu.buttonCode == "PU"
                || menu.buttonCode == "SA"
                || menu.buttonCode == "AL"
                || menu.buttonCode == "TR")
    }

    /**
     * 是否为复制
     */
    fun isCopy(menu: Menu): Boolean {
        return menu.buttonCode == "copy"
    }

    /**
     * 是否为手动采重
     */
    fun isManualMeter(menu: Menu): Boolean {
        return menu.buttonCode == "manual_meter"
    }

    /**
     * 是否为删除
     */
    fun isDelete(menu: Menu): Boolean {
        return menu.buttonCode == "delete"
    }

    /**
     * 是否为新增
     */
    fun isCreate(menu: Menu): Boolean {
        return menu.buttonCode == "create"
    }

    /**
     * 是否为子项新增
     */
    fun isSubCreate(menu: Menu): Boolean {
        return menu.buttonCode == "sub_create"
    }

    /**
     * 是否为进场扫码或者读卡
     */
    fun isStartAddPage(menuList: List<Menu?>?): Boolean {
        // True if any entry is a card-read or scan-code button. Every element must be non-null,
        // because a null entry throws at the !! dereference.
        if (menuList == null || menuList.isEmpty()) {
            return false
        }
        for (item in menuList) {
            if (item!!.buttonCode == "creditCard" ||
                item.buttonCode == "scanCode" ||
                item.buttonCode == "read_card") {
                return true
            }
        }
        return false
    }

    /**
     * 是否为读卡进场
     */
    fun isCreditCard(menu: Menu): Boolean {
        // creditCard and read_card count as the same card-read action.
        return menu.buttonCode == "creditCard"
                || menu.buttonCode == "read_card"
    }

    /**
     * 是否为扫码进场
     */
    fun isScanCode(menu: Menu): Boolean {
        return menu.buttonCode == "scanCode"
    }

    /**
     * 是否为手动搜索
     */
    fun isManualSearch(menu: Menu): Boolean {
        return menu.buttonCode == "manualSearch"
    }

    /**
     * 是否为换牌换场
     */
    fun isChangLineAndSign(menu: Menu): Boolean {
        return menu.buttonCode == "changLineAndSign"
    }

    /**
     * 是否为样品卡
     */
    fun isSampleCard(menu: Menu): Boolean {
        return menu.buttonCode == "sample_card"
    }
}
