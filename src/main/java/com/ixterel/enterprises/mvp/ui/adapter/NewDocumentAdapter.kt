/*
 * Builds a node-based list for a document form, choosing a row layout for each node. The init
 * block registers one provider per row kind. getItemType maps each node to a view type, and the
 * adapter matches that type against those providers. Footers are matched by class; FormSub entries
 * by formSubmitType plus their ishow and ihidden flags.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.model.entity.Footer
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.ui.provider.DocumentButtonProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentEditTextProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentEmptyProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentHandheldProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentHeaderProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentScanProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentSingleButtonProvider
import com.ixterel.enterprises.mvp.ui.provider.DocumentTextProvider

class NewDocumentAdapter:BaseNodeAdapter(){

    /**
     * Headers use a full-span provider so they fill a whole row when the list is laid out as a
     * grid; the other providers take one cell.
     */
    init {
        addFullSpanNodeProvider(DocumentHeaderProvider())
        addNodeProvider(DocumentEmptyProvider())
        addNodeProvider(DocumentEditTextProvider())
        addNodeProvider(DocumentTextProvider())
        addNodeProvider(DocumentButtonProvider())
        addNodeProvider(DocumentSingleButtonProvider())
        addNodeProvider(DocumentHandheldProvider())
        addNodeProvider(DocumentScanProvider())
    }

    /**
     * Every node must be a Footer or a FormSub; any other class fails the cast below with a
     * ClassCastException.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        // 根据数据的某个字段或者对象本身的类型，返回一个ViewType给Adapter，
        // Adapter会根据这个ViewType去寻找对应的NodeProvider来渲染
        return if (data[position] is Footer) {
            Constant.DOCUMENT_ITEM_TYPE_FOOTER
        }else {
            val type: Int
            var sub = data[position] as FormSub
            // HEADER and HANDHELD_BTNS are checked before visibility, so those rows render even
            // when ishow is false; a header with null or empty fieldExplain falls back to the
            // empty row.
            type = if (sub.formSubmitType.equals("HEADER")) {
                if (sub.fieldExplain.isNullOrEmpty()) Constant.DOCUMENT_ITEM_TYPE_EMPTY else Constant.DOCUMENT_ITEM_TYPE_HEADER
            } else if (sub.formSubmitType.equals("HANDHELD_BTNS")) {
                Constant.DOCUMENT_ITEM_TYPE_HANDHELD_BTNS
            } else if (sub.ishow?:false && !(sub.ihidden?:false)){
                // Submit types not listed here give -1.
                when(sub.formSubmitType) {
                    "AUTO_COMPLETE","TIME_BOX_TIM","RESOURCE_CONTROLS_MORE",
                    "DATA_BOX_TIM","MIDDLE_APP_LIST","SMALL_APP_LIST_GREY",
                    "SINGLE_ELECTION","BIG_APP_LIST_IMAGE","RESOURCE_CONTROLS",
                    "CHECKED_MIDDLE_APP_LIST","DATA_BOX","SELECT","MULTIPLE_SELECTION",
                        "MIDDLE_APP_LIST_IMAGE" -> Constant.DOCUMENT_ITEM_TYPE_BUTTON
                    "MORE_TXT","TEXTAREA","SEARCH_AUTOMATIC","ONE_TXT" -> Constant.DOCUMENT_ITEM_TYPE_EDIT_TEXT
                    "FORM_SCAN" -> Constant.DOCUMENT_ITEM_TYPE_SCAN
                    "TEXT" -> Constant.DOCUMENT_ITEM_TYPE_TEXT
                    "BOOLEAN" -> Constant.DOCUMENT_ITEM_TYPE_SINGLE_BUTTON
                    else -> -1
                }
            }else {
                Constant.DOCUMENT_ITEM_TYPE_EMPTY
            }
            type
        }
    }
}
