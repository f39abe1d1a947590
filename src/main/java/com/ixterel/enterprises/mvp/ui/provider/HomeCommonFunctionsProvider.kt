package com.ixterel.enterprises.mvp.ui.provider

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.model.entity.Constant
import com.ixterel.enterprises.mvp.ui.adapter.DragchildAdapter
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

//@description： 常用功能展示
/**
 * Shows the user's common menus in a 4-column grid. The entries are the menus the user chose
 * (the same request as the home page's common-functions card), and DragchildAdapter draws them
 * and opens each entry's screen.
 */
class HomeCommonFunctionsProvider : BaseNodeProvider() {
    override val itemViewType: Int
        get() = Constant.HOME_COMMON_FUNCTIONS
    override val layoutId: Int
        get() = R.layout.item_home_common_functions

    override fun onViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        val recyclerView = viewHolder.itemView.findViewById<RecyclerView>(R.id.rv_common_functions)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4, RecyclerView.VERTICAL, false)
        recyclerView.adapter = DragchildAdapter()
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val dragchildAdapter =
            helper.itemView.findViewById<RecyclerView>(R.id.rv_common_functions).adapter as DragchildAdapter
        (context as LifecycleOwner).rxLifeScope.launch({
            val list = RxBaseHttp.get("/api/sys-menu-user-define/useMenus")
                .addHeader("login_type", "APP")
                .toParser(object : BaseResponseParser<List<AuthorityMenu>>() {})
                .await()
            // Entries open their screens only when the add marker is hidden.
            for (menu in list) {
                menu.isAddVisibility = false
            }
            dragchildAdapter.setList(list)
        }, {
            ToastUtil.showShort(it.getMsg())
        })
    }
}
