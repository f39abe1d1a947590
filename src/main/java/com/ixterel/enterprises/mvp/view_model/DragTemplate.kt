/*
 * Supplies a recycler template with a DragsAdapter built from the given menus and isHome.
 * getAdapter returns that same instance, so buildAdapter must run first or the lateinit field
 * throws.
 */
package com.ixterel.enterprises.mvp.view_model

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.animation.BaseAnimation
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.ui.adapter.DragsAdapter

class DragTemplate(private val list: List<AuthorityMenu>,var isHome:Boolean = false) :
    BaseRecyclerViewTemplate() {
    private lateinit var adapter: DragsAdapter
    override fun buildAdapter(): BaseQuickAdapter<*, *> {
        // The adapter gets a new mutable copy, so the caller's list is not changed through it;
        // isHome is read only here.
        adapter = DragsAdapter(R.layout.item_drag, list.toMutableList(), isHome)
        return adapter
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return adapter
    }

    override fun getAnimation():
            BaseAnimation {
        return super.getAnimation()
    }
}
