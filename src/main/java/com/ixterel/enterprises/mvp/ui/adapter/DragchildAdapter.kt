/*
 * Binds one child menu entry in a group's grid and turns a tap on it into navigation to an
 * activity. Each row resolves its icon from the entry's appIcon name, shows the add/remove marker
 * from per-item flags, and forwards a marker tap through onItemClick. When the entry is not in
 * multi-select mode, a row tap reads the entry's button type via MenuHelper and starts the
 * matching activity. The group-level type given to setList is checked first. setList must be
 * called with the group's children, and it also stores that type for every row.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.app.MineApp
import com.ixterel.enterprises.common.util.LogUtil
import com.ixterel.enterprises.mvp.model.entity.AuthorityMenu
import com.ixterel.enterprises.mvp.ui.activity.CallCarActivity
import com.ixterel.enterprises.mvp.ui.activity.CallSchedulingActivity
import com.ixterel.enterprises.mvp.ui.activity.DischargeActivity
import com.ixterel.enterprises.mvp.ui.activity.FixedListActivity
import com.ixterel.enterprises.mvp.ui.activity.IntelligentDecisionActivity
import com.ixterel.enterprises.mvp.ui.activity.MonitorListActivity
import com.ixterel.enterprises.mvp.ui.activity.Mtr700Activity
import com.ixterel.enterprises.mvp.ui.activity.NewSalesActivity
import com.ixterel.enterprises.mvp.ui.activity.PuConfirmActivity
import com.ixterel.enterprises.mvp.ui.activity.QueryListActivity
import com.ixterel.enterprises.mvp.ui.activity.ReportFormActivity
import com.ixterel.enterprises.mvp.ui.activity.SalesContractActivity
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper

class DragchildAdapter : BaseQuickAdapter<AuthorityMenu, BaseViewHolder>(R.layout.view_item_drag_child) {
    /**
     * Must be assigned before a marker tap, since an unset lateinit throws when read.
     */
    lateinit var onItemClick: OnDragChildClick
    /**
     * Group-wide page type from setList. It is null when the group had no buttonUrls or no "type"
     * key.
     */
    private var type: String? = null
    override fun convert(holder: BaseViewHolder, item: AuthorityMenu) {
        holder.itemView.run {
            //按图标名映射本地mipmap资源，找不到时使用默认图标
            var image: Int?
            try {
                // getIdentifier yields 0 for an unknown name, and a thrown exception is mapped to
                // 0 below, so both cases end on the default icon.
                image = try {
                    context.resources.getIdentifier(item.appIcon, "mipmap", MineApp.context
                        .packageName)
                } catch (ex: Exception) {
                    throw ex
                }
            } catch (ex: Exception) {
                LogUtil.e("wanglog",holder.absoluteAdapterPosition.toString())
                image = 0
            }

            if(image == 0){
                image = R.mipmap.access_menu_huayandanbulu
            }
            findViewById<ImageView>(R.id.iv_img).setImageResource(image!!)
            findViewById<TextView>(R.id.tv_name).text = item.title
            findViewById<ImageView>(R.id.iv_imageRight).run {
                // The marker appears only when the entry is in multi-select mode and its iusual
                // flag is also set; isAdd picks plus or minus.
                visibility = if (item.isAddVisibility && item.iusual) View.VISIBLE else View.GONE
                setImageResource(
                        if (item.isAdd) R.mipmap.ic_add
                        else R.mipmap.ic_remove
                )
            }
            findViewById<ImageView>(R.id.iv_imageRight).setOnClickListener{
                onItemClick.imageRightClick(holder.position)
            }
            findViewById<ConstraintLayout>(R.id.ll_child).setOnClickListener{
                // In multi-select mode a row tap does nothing; only the marker responds.
                if(!item.isAddVisibility){
                    val btnInfo = MenuHelper.getBtnInfo(item.buttonUrls)
                    Log.e("new_sa_confirm",btnInfo.type.toString())
                    // A group type of reportForm wins over each entry's own button type. Every
                    // child of such a group opens ReportFormActivity with the entry attached.
                    if (type == "reportForm"){
                        val intent = Intent(context, ReportFormActivity::class.java)
                        intent.putExtra("data", item)
                        context.startActivity(intent)
                        return@setOnClickListener
                    }
                    // Exactly one branch runs. Targets that need the menu entry get it as the
                    // "data" extra, and the rest start with no extras.
                    if(btnInfo.type=="callScheduling"){
                        context.startActivity(Intent(context, CallSchedulingActivity::class.java))
                    }else if(btnInfo.type=="mtr700"){
                        context.startActivity(Intent(context, Mtr700Activity::class.java))
                        return@setOnClickListener
                    }else if(btnInfo.type=="salesContract"){
                        val intent = Intent(context, SalesContractActivity::class.java)
                        intent.putExtra("data", item)
                        context.startActivity(intent)
                        return@setOnClickListener
                    }else if(btnInfo.type=="new_sa_confirm"){
                        val intent = Intent(context, NewSalesActivity::class.java)
                        intent.putExtra("data", item)
                        context.startActivity(intent)
                        return@setOnClickListener
                    }else if(btnInfo.type=="sa_confirm_batch"){
                        // Batch confirmation opens the same NewSalesActivity as new_sa_confirm;
                        // the two differ only in the entry passed as data.
                        val intent = Intent(context, NewSalesActivity::class.java)
                        intent.putExtra("data", item)
                        context.startActivity(intent)

                        return@setOnClickListener
                    }else if(btnInfo.type=="pu_confirm_batch"){
                        val intent = Intent(context, PuConfirmActivity::class.java)
                        intent.putExtra("data", item)
                        context.startActivity(intent)
                        return@setOnClickListener
                    }else if(btnInfo.type=="app_jzjk"){
                        context.startActivity(Intent(context, MonitorListActivity::class.java))
                    }else if(btnInfo.type=="fixedList"){
                        context.startActivity(Intent(context, FixedListActivity::class.java))
                    }else if(btnInfo.type=="xhFixedList"){
                        context.startActivity(Intent(context, DischargeActivity::class.java))
                    }else if(btnInfo.type=="callFixedList"){
                        val intent = Intent(context, CallCarActivity::class.java)
                        intent.putExtra("data", item)
                        context.startActivity(intent)
                    }else if(btnInfo.type=="intelligentDecision"){
                        context.startActivity(Intent(context, IntelligentDecisionActivity::class.java))
                    }else{
                        val intent = Intent(context, QueryListActivity::class.java)
                        intent.putExtra("data", item)
                        intent.putExtra("code", "")
                        context.startActivity(intent)
                    }
                }
            }


        }

    }

    /**
     * Appends to the existing data rather than replacing it, so calling it twice on one adapter
     * lists each child twice. It sends no change notification, so rows already on screen are not
     * refreshed.
     */
    fun setList(type: String?, mutableList: MutableList<AuthorityMenu>) {
        this.type = type
        data.addAll(mutableList)

    }

    interface OnDragChildClick {
        fun imageRightClick(position: Int)
        fun childViewClick(position: Int,type:String)
    }
}
