/*
 * Supplies an empty row for nodes of the empty document type, binding nothing.
 */
package com.ixterel.enterprises.mvp.ui.provider

import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Constant

//@description： 空白占位（隐藏的字段和没有标题的头部）
class DocumentEmptyProvider : BaseNodeProvider() {
    /**
     * The adapter picks this provider by this constant, so no other provider may use it.
     */
    override val itemViewType: Int
        get() = Constant.DOCUMENT_ITEM_TYPE_EMPTY
    /**
     * The empty layout is shown as inflated, since convert binds nothing.
     */
    override val layoutId: Int
        get() = R.layout.item_empty_view

    /**
     * Placeholder row with nothing to bind.
     */
    override fun convert(helper: BaseViewHolder, item: BaseNode) {
    }
}
