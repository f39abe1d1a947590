package com.ixterel.enterprises.mvp.view_model

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.ui.adapter.DragChildsAdapter

/**
 * 菜单分组里的子菜单网格，每行4个。
 * The adapter shares the children list (as DragAdapter does), so changes made through the
 * adapter show in the group's children.
 */
class DragChildTemplate(
    private val children: List<AuthorityMenu>, //子：数据菜单
    var isAddVisibility: Boolean, //是否是多选的(是否展示添加按钮)
    var isAdd: Boolean, //是否可以添加
    var isHome: Boolean //是否是首页的
) : BaseRecyclerViewTemplate() {
    /**
     * Set only in buildAdapter(); reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var dragChildsAdapter: DragChildsAdapter

    override fun buildAdapter(): BaseQuickAdapter<*, *> {
        dragChildsAdapter = DragChildsAdapter(
            R.layout.item_drag_child,
            children as MutableList<AuthorityMenu>,
            isAddVisibility,
            isAdd
        )
        return dragChildsAdapter
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return dragChildsAdapter
    }

    override fun buildLayoutManager(context: Context): RecyclerView.LayoutManager {
        return GridLayoutManager(context, 4)
    }
}
