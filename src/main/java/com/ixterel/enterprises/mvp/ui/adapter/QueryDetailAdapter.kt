/*
 * Renders a read-only detail view of a document as a node list, with providers only for header,
 * empty, text and image rows. getItemType sends every visible field to the text row whatever its
 * submit type, so no input controls appear.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.Footer
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.ui.provider.DocumentEmptyProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentHeaderProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentImageProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentTextProvider

class QueryDetailAdapter:BaseNodeAdapter(){
    init {
        addFullSpanNodeProvider(DocumentHeaderProvider())
        addNodeProvider(DocumentEmptyProvider())
        addNodeProvider(DocumentTextProvider())
        addNodeProvider(DocumentImageProvider())
    }

    /**
     * Each node must be a Footer or a FormSub; the cast below fails for any other class.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // 根据数据的某个字段或者对象本身的类型，返回一个ViewType给Adapter，
        // Adapter会根据这个ViewType去寻找对应的NodeProvider来渲染
        return if (data[position] is Footer) {
            Constant.DOCUMENT_ITEM_TYPE_FOOTER
        }else {
            val type: Int
            var sub = data[position] as FormSub
            type = if (sub.formSubmitType.equals("HEADER")) {
                if (sub.fieldExplain.isNullOrEmpty()) Constant.DOCUMENT_ITEM_TYPE_EMPTY else Constant.DOCUMENT_ITEM_TYPE_HEADER
            }else if (sub.formSubmitType.equals("IMG_VIEW")){
                Constant.DOCUMENT_ITEM_TYPE_IMAGE
            }else if (sub.ishow?:false && !(sub.ihidden?:false)){
                Constant.DOCUMENT_ITEM_TYPE_TEXT
            }else {
                Constant.DOCUMENT_ITEM_TYPE_EMPTY
            }
            type
        }
    }
}
