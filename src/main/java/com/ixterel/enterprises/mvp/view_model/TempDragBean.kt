/*
 * Mutable data holder for a titled group with two add flags and child entries.
 */
package com.ixterel.enterprises.mvp.view_model

data class TempDragBean(
    var title: String,
    var isAdd: Boolean,
    var isAddVisibility: Boolean,
    var child: List<childData>
) {
    /**
     * Each entry stores its own parentId Int.
     */
    data class childData(
        var title: String,
        var drawable: Int,
        var parentId: Int
    )
}
