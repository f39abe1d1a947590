package com.ixterel.enterprises.mvp.model.entity

/**
 * 排队车辆的登记信息。define01 is the material, define04 the customer and define05 the supplier.
 */
data class RegisterInfo(
    var id: String? = null,
    var status: String? = null,
    var regCode: String? = null,
    var driverName: String? = null,
    var mobile: String? = null,
    var plateNumber: String? = null,
    var define01: String? = null, //物料名称
    var define04: String? = null, //客户名称
    var define05: String? = null, //供应商
    var carrName: String? = null, //承运商
    var outerCallStart: String? = null, //叫号时间
    var queueTime: String? = null //排队时间
)
