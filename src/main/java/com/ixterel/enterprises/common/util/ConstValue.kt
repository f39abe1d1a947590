/*
 * Holds app-wide values as mutable vars on one singleton: hardware and NFC tech names, a server
 * address, a notice text and a key string, all readable and reassignable by any caller.
 */
package com.ixterel.enterprises.common.util

object ConstValue {

    /**
     * BrandUtil tests the same literals directly rather than reading these fields, so reassigning
     * one here does not change BrandUtil's results.
     */
    var UrovohardwareName = "Urovo"
    var SEUIChardwareName = "SEUIC"
    var AUTOIDChardwareName = "AUTOID"
    var SUNMIChardwareName = "SUNMI"
    var YLZdwareName = "YLZ"
    var MifareClassic = "MifareClassic"
    var NfcB = "NfcB"
    var NfcA = "NfcA"
    /**
     * Null until some caller assigns it, so readers must handle the null case.
     */
    var serverIP:String? = null

    /**
     * A Chinese notice of site safety rules for hazardous-chemical vehicles that load or unload,
     * with its lines joined by \n.
     */
    var announcement="                                        危险化学品车辆入厂装卸车安全告知\n" +
            "尊敬的客户朋友：\n" +
            "     欢迎您到示例能源有限公司/样板能源有限公司办理业务，本公司主要销售汽油、柴油等危险化学品，所销售产品具有易燃、易爆等危险特性，为了保障我公司生产安全和您的人身安全，进入厂区内办理装卸车业务请您认真阅读安全告知内容，并严格遵守以下告知内容及相关规定：\n" +
            "1.工厂主要危险、有害因素有：火灾、爆炸、中毒、窒息、机械伤害等;\n" +
            "2.车辆及人员严禁携带香烟、火种、手机、烟花爆竹、照相机、摄像机、录音设备等易燃易爆物品及易产生电火花的电子设备进入厂区，车辆入厂装卸车时被检查出以上违规物品我公司将对此行为进行严肃处理;\n" +
            "3.成品油车辆入厂时仅允许司机一人入厂，气体类车辆入厂需驾驶员、押运员同时入厂，人员入厂必须正确佩戴安全帽（系好帽带）、穿着防静电工装、劳保安全鞋，严禁穿着短袖、短裤、裙子、凉鞋、拖鞋进入厂区。严禁在厂区内将安全帽和工作服、劳保鞋脱下;\n" +
            "4.车辆入厂请勿携带暖瓶、水桶及其他涉及作弊工具，入厂前请将车辆外置储水罐内存水清空，并将水桶、暖瓶等物品防置在厂区外，否则将按照作弊处理;\n" +
            "5.车辆入厂前请确认车辆防火帽正常使用且处于关闭状态，车辆进入厂区后限速10公里/小时，上下地磅、进出门、装卸车区限速5公里/小时，禁止鸣喇叭，请您按照规定路线行驶;\n" +
            "6.为了保障装车安全及装运产品质量，我公司严禁油品混装，入厂前请您确认车辆储罐残留介质是否与本次装运产品介质一致、且无水和机械杂质，如不符合要求请您提前到专业单位清理您的储罐。装车前我们会对车辆进行检查，如储罐不符合以上要求，我们将无法为您办理装车业务;\n" +
            "7.车辆停靠装卸台时，应听从作业区域工作人员指挥，严格遵守我公司«装卸车安全管理规定»，违者按照«装卸车安全管理规定»进行处理;\n" +
            "8.厂区内各待装卸车辆应保持足够安全距离，严禁堵塞安全通道，装卸过程中需在指定的地点等候、盯装\n" +
            "9.装运石油焦车辆装货完成后请您在规定位置控水，且控水时间最长不得超过2小时;\n" +
            "请您严格遵守以上安全规定及行为规范，对违反本告知规定的，我司将根据公司相关管理制度进行处理，因违反安全本告知造成安全事故或者财产、人员损失的，由事故责任方承担全部责任。"

    /**
     * Base64 text of a key; nothing in this object parses or checks it.
     */
    var publicKey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5pRZKXdS5f/x8d4EmA4OOUAZ8QbkkeP4OvGor7nK15xYH9ZGqcIot6K5pSI55L03BQJMsP1hOFye9eE9bAXwxImGDMWaZ1bKWQjmn+nAW1D3gcnKLpJzXDReN0x9+xeZMfzzdk/tIPAmKyOauI6orf+528ISdnL4F0mqHwcu0nQIDAQAB"
}
