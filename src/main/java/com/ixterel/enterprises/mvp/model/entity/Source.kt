package com.ixterel.enterprises.mvp.model.entity

/**
 *搜索结果
 */
data class Source(
    /**数据区域 */
    var limit:Limit? = null,
    /**数据集合 */
    var list:List<HashMap<String,Any>>? = null
) {
}
