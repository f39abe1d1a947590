package com.ixterel.enterprises.common.base.rv

import android.view.View

/**
 * Click on a child view inside an RvBaseAdapter item.
 */
interface OnChildClickListener {
    fun onChildClick(holder: BaseViewHolder, view: View, position: Int)
}
