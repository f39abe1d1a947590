/*
 * Binds FormSub records into card rows of a list, with an optional selection checkbox and a bottom
 * strip of action buttons. Each card is filled from its record's childList in list order, skipping
 * fields that are not shown or are hidden. Check-style fields become status labels, the first
 * other field fills the header text, and the rest get inflated title/content rows. Views are built
 * on a card's first bind and only relabelled on later binds. Button taps are not handled here but
 * posted as EventBus events carrying the menu and the row position.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.EventBean
import com.ixterel.enterprises.mvp.model.entity.FormSub
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.ui.callback.OnCheckedChangeListener
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.helper.MenuHelper
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper
import com.ixterel.enterprises.mvp.ui.widget.FormButtonsView
import kotlinx.android.synthetic.main.item_query_list.view.*
import kotlinx.android.synthetic.main.item_query_list_view.view.*
import org.greenrobot.eventbus.EventBus

class QueryListAdapter(private var isStartChoice: Boolean, menuList: List<Menu>?) :
        BaseQuickAdapter<FormSub, BaseViewHolder>(R.layout.item_query_list) {

    /**
     * Column buttons are filtered once at construction from the given menus, so later changes to
     * that menu list do not reach this adapter.
     */
    private val btnList:List<Menu> = MenuHelper.getMenuLocationList("column", menuList)
    private var onCheckedChangeListener: OnCheckedChangeListener? = null
    /**
     * Sets the number of button columns and also caps how many existing buttons are relabelled on
     * a refresh bind.
     */
    private val btnSize = 3

    /**
     * Called for every bind, including rebinds of a recycled view that already holds rows from an
     * earlier item.
     */
    override fun convert(holder: BaseViewHolder, item: FormSub) {
        holder.itemView.run {
            this.findViewById<QMUILinearLayout>(R.id.ll_view).setRadius(
                resources.getDimensionPixelSize(
                    R.dimen.dp_10
                )
            )
            if (isStartChoice) {
                cb_choice.visibility = View.VISIBLE
                cb_choice.isChecked = item.iChoice
                // The click has already toggled the box, so isChecked is the new state. It is
                // stored on the item so that a later rebind restores it.
                cb_choice.setOnClickListener {
                    onCheckedChangeListener?.onCheckedChanged(cb_choice.isChecked)
                    item.iChoice = cb_choice.isChecked
                }
            } else {
                cb_choice.visibility = View.GONE
            }
            // Rows and status labels are built only on the first bind of this view. Later binds
            // rewrite them by index, so every item must yield the same sequence of shown fields.
            if (ll_add_text.childCount == 0 && ll_add_status.childCount == 0) {
                // the first visible non-status field goes into tv_num, the rest get their own rows
                var numCount = 0
                for (i in 0 until item.childList.size) {
                    val sub =  item.childList[i]
                    if (!sub.ishow || sub.ihidden) {
                        continue
                    }
                    if (sub.formSubmitType == "CHECK_APP_LIST") {
                        val textView = TextView(context)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        // Three defaultValue forms count as set. Anything else, including null,
                        // takes the other label and colour.
                        if (sub.defaultValue == "true" || sub.defaultValue == "1" || sub.defaultValue == "是") {
                            // The label is the field text with the "是否" substring removed and a
                            // prefix chosen by the value.
                            textView.text = "已${sub.fieldExplain?.replace("是否", "")}"
                            textView.setTextColor(ContextCompat.getColor(context, R.color.color_00C600))
                        }else{
                            textView.text = "未${sub.fieldExplain?.replace("是否", "")}"
                            textView.setTextColor(ContextCompat.getColor(context, R.color.color_FF9400))
                        }
                        ll_add_status.addView(textView)
                    }else{
                        val style = TemplateHelper.textStyle(context, sub.formSubmitType)
                        if (numCount == 0 ){
                            tv_num.text = "${sub.fieldExplain}: ${sub.defaultValue}"
                            // The !! means TemplateHelper.textStyle must return a colour (and,
                            // below, a size) for every non-status type, or binding throws.
                            tv_num.setTextColor(style.textColor!!)
                            numCount++
                        }else{
                            val view = LayoutInflater.from(context).inflate(
                            R.layout.item_query_list_view,
                                    null,
                                    false
                            )
                            // imgIndex 1 and 2 pick one of two icons. Any other index hides the
                            // image.
                            when (style.imgIndex) {
                                1 -> {
                                    view.iv_img.visibility = View.VISIBLE
                                    view.iv_img.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_supplier))
                                }
                                2 -> {
                                    view.iv_img.visibility = View.VISIBLE
                                    view.iv_img.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_material))
                                }
                                else -> view.iv_img.visibility = View.GONE
                            }
                            view.tv_title.text = "${sub.fieldExplain}: "
                            view.tv_title.setTextColor(style.textColor!!)
                            view.tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize!!)
                            view.tv_content.text = sub.defaultValue
                            view.tv_content.setTextColor(style.textColor!!)
                            view.tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize!!)
                            ll_add_text.addView(view)
                        }
                    }
                }
            }else{
                // rows already exist: only refresh their texts
                var statusIndex = 0
                // Three cursors walk the existing children in parallel: statusIndex for status
                // labels, numCount for the header, and j for text rows. For example, visible
                // fields [check, text, text, text] map to status 0, the header, row 0 and row 1.
                var numCount = 0
                var j = 0
                for (i in 0 until item.childList.size) {
                    val sub = item.childList[i]
                    if (!sub.ishow || sub.ihidden) {
                        continue
                    }
                    if (sub.formSubmitType == "CHECK_APP_LIST"){
                        // Status labels are recoloured here, but the header and text rows keep the
                        // colours and sizes set on their first bind.
                        val textView = ll_add_status.getChildAt(statusIndex) as TextView
                        if (sub.defaultValue == "true" || sub.defaultValue == "1" || sub.defaultValue == "是") {
                            textView.text = "已${sub.fieldExplain?.replace("是否", "")}"
                            textView.setTextColor(ContextCompat.getColor(context, R.color.color_00C600))
                        }else{
                            textView.text = "未${sub.fieldExplain?.replace ("是否", "")}"
                            textView.setTextColor(ContextCompat.getColor(context, R.color.color_FF9400))
                        }
                        statusIndex ++
                    } else{
                        if (numCount == 0){
                            tv_num.text = "${sub.fieldExplain}: ${sub.defaultValue}"
                            numCount++
                        } else{
                            val view = ll_add_text.getChildAt(j)
                            view.tv_title.text =
                                    "${sub.fieldExplain}: "
                            view.tv_content.text = sub.defaultValue
                            j++
                        }
                    }
                }
            }
            // The button strip is shown only outside selection mode and only when at least one
            // column menu exists.
            if (btnList.isNotEmpty() && !isStartChoice) {
                //操作列
                view_bottom_line.visibility = View.VISIBLE
                form_buttons_view.visibility = View.VISIBLE
                // When the buttons already exist, labels and click listeners are rewritten. The
                // old listeners captured the previous item bound to this view.
                if (form_buttons_view.childCount != 0){
                    for (i in 0 until btnList.size) {
                        val btn = btnList[i]
                        val buttonView = form_buttons_view.getChildAt(i)
                        buttonView.findViewById<TextView>(R.id.textView).text = btn.title.toString()
                        buttonView.findViewById<TextView>(R.id.textView).setOnClickListener {
                            // The position is read when the click happens, not at bind time, so it
                            // reflects moves that occur after binding.
                            postEvent(item, holder.absoluteAdapterPosition, btn)
                        }
                        // At most btnSize buttons are touched. With five menus, i runs 0, 1, 2 and
                        // then breaks.
                        if (i + 1 >= btnSize) break
                    }
                }else{
                    form_buttons_view
                            .setButtonType(FormButtonsView.BUTTON_TYPE_COLUMN)
                            .setNumColumns(btnSize)
                            .setOnSelectedListener(object : OnSelectedListener<Menu> {
                                override fun onSelected(t: Menu) {
                                    postEvent(item, holder.absoluteAdapterPosition, t)
                                }
                            })
                            .show(btnList)
                }
            } else {
                view_bottom_line.visibility = View.GONE
                // INVISIBLE keeps the strip's space in the layout, while the divider line is
                // removed.
                form_buttons_view.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Only stores the flag. Rows already on screen change only when they are bound again.
     */
    fun setStartChoice(isStartChoice: Boolean) {
        this.isStartChoice = isStartChoice
    }

    fun setOnCheckedChangeListener(onCheckedChangeListener: OnCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener

    }

    /**
     * The event payload is a map holding the tapped menu under "menu" and a one-element position
     * list under "positionList". For example, a tap on row 4 posts [4]. Subscribers pick it out by
     * the code "event_menu_btn_click".
     */
    private fun postEvent(item: FormSub, absoluteAdapterPosition: Int, menu: Menu) {
        var map: HashMap<String, Any> = hashMapOf()
        map["menu"] = menu
        map["positionList"] = arrayListOf(absoluteAdapterPosition)
        val eventBean = EventBean<HashMap<String, Any>>().also {
            it.code = "event_menu_btn_click"
            it.data = map
        }
        EventBus.getDefault().post(eventBean)
    }
}
