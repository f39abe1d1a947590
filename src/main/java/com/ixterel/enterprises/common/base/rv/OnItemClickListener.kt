package com.ixterel.enterprises.common.base.rv

import android.view.View

/**
 * Item click of an RvBaseAdapter: the holder, the clicked item view and its position.
 */
interface OnItemClickListener {
    fun onItemClick(holder: BaseViewHolder, view: View, position: Int)
}
