/*
 * Scrolls a RecyclerView so that item n ends at the top, picking the scroll call by where n sits
 * relative to the visible range.
 */
package com.ixterel.enterprises.common.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MoveToPosition {

    fun MoveToPosition(manager: LinearLayoutManager, mRecyclerView: RecyclerView, n: Int) {
        val firstItem = manager.findFirstVisibleItemPosition()
        val lastItem = manager.findLastVisibleItemPosition()
        if (n <= firstItem) {
            mRecyclerView.scrollToPosition(n)
        } else if (n <= lastItem) {
            // Child views are indexed from the first visible item, so with first visible 5 and n 8
            // this is child 3; scrolling by its top moves it to the top edge.
            val top = mRecyclerView.getChildAt(n - firstItem).top
            mRecyclerView.scrollBy(0, top)
        } else {
            manager.scrollToPositionWithOffset(n, 0)
        }
    }

    companion object {
        val mToPosition: Int = 0
        val mShouldScroll: Boolean = false
    }
}
