/*
 * Builds one horizontal row of menu entries from a list of Menu items and reports taps through an
 * OnSelectedListener. Callers set the column count, button style and listener with the chaining
 * setters and then call show, which reads those values, so the setters must come first. show lays
 * out up to numColumns entries, either as inflated column items or as filled buttons. When the
 * list is longer, it adds a trailing icon. Tapping that icon opens a popup of the remaining
 * entries, which uses menuList and numColumns to map rows back to menus.
 */
package com.ixterel.enterprises.mvp.ui.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.QMUIWrapContentListView
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.Menu
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener
import com.ixterel.enterprises.mvp.ui.helper.TemplateHelper

class FormButtonsView(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {


    /**
     * Selects the layout in show. The default 0 matches neither BUTTON_TYPE constant, so show then
     * adds no entries and at most the overflow icon.
     */
    private var buttonType = 0
    private var onSelectedListener: OnSelectedListener<Menu>? = null
    /**
     * Set by show and read later by the popup, so popup rows index into the list passed to the
     * last show call that had data.
     */
    private var menuList: List<Menu> = ArrayList()

    fun setNumColumns(numColumns: Int): FormButtonsView {
        this.numColumns = numColumns
        return this
    }

    fun setButtonType(buttonType: Int): FormButtonsView {
        this.buttonType = buttonType
        return this
    }

    fun setOnSelectedListener(onSelectedListener: OnSelectedListener<Menu>): FormButtonsView {
        this.onSelectedListener = onSelectedListener
        return this
    }

    /**
     * Number of visible slots; entries at index numColumns and beyond are reached only through the
     * popup.
     */
    private var numColumns = 3

    /**
     * Null or empty input hides the view and leaves earlier state as it was. New views are
     * appended to existing children without removing any, and visibility is not set back to
     * visible here.
     */
    fun show(list: List<Menu>?) {
        if (list == null || list.isEmpty()) {
            visibility = GONE
            return
        }
        menuList = list
        gravity = Gravity.CENTER_VERTICAL

        // Left padding for the overflow icon; stays 0 for an unknown buttonType.
        var padding = 0
        when (buttonType) {
            BUTTON_TYPE_COLUMN -> {
                padding = resources.getDimensionPixelSize(R.dimen.dp_10)
                // Always creates numColumns children so the weights split the row the same way
                // whatever the list size; with 3 columns and 2 menus the third slot is a
                // placeholder.
                for (i in 0 until numColumns) {
                    val view: View
                    if (menuList.size <= i) {
                        // Empty placeholder keeps the column widths aligned
                        view = View(context)
                        view.layoutParams = LayoutParams(
                            0, 0,
                            TemplateHelper.getBtnWeight(null)
                        )
                    } else {
                        val menu: Menu = menuList[i]
                        view = LayoutInflater.from(context).inflate(R.layout.item_menu_button, null, false)
                        // Weight is derived from the title, and the !! throws if a menu title is
                        // null.
                        view.layoutParams = LayoutParams(
                            0, LayoutParams.WRAP_CONTENT,
                            TemplateHelper.getBtnWeight(menu.title!!)
                        )
                        // Hides the divider only in the last slot; when the list is shorter, the
                        // last real entry keeps its divider.
                        if (i + 1 == numColumns) {
                            view.findViewById<View>(R.id.view_line).visibility = GONE
                        }
                        view.findViewById<TextView>(R.id.textView)
                            .text = menu.title.toString()
                        // Only the text view is clickable, not the whole inflated item.
                        view.findViewById<TextView>(R.id.textView).setOnClickListener {
                            onSelectedListener?.onSelected(menu)
                        }
                    }
                    addView(view)
                }
            }
            BUTTON_TYPE_DETAIL -> {
                padding = resources.getDimensionPixelSize(R.dimen.dp_20)
                // Adds one equal-weight button per menu up to numColumns, stopping early when the
                // list runs out.
                for (i in 0 until numColumns) {
                    if (menuList.size == i) break
                    val menu: Menu = menuList[i]
                    val button = Button(context)
                    val layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT)
                    layoutParams.weight = 1f
                    button.layoutParams = layoutParams
                    button.gravity = Gravity.CENTER
                    button.text = menu.title
                    button.setTextColor(ContextCompat.getColor(context, R.color.color_white))
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                    // The style is applied after the explicit color and size, so any of those it
                    // defines replace them; the pre-M overload takes the context.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        button.setTextAppearance(R.style.ButtonStyle)
                    } else {
                        button.setTextAppearance(context, R.style.ButtonStyle)
                    }
                    button.background = ContextCompat.getDrawable(context, R.drawable.shape_fillet_10_color_main)
                    button.setOnClickListener {
                        onSelectedListener?.onSelected(menu)
                    }
                    addView(button)
                    // A 6dp spacer follows every button, including the last one.
                    val viewSpace = View(context)
                    val spaceWidth = resources.getDimensionPixelSize(R.dimen.dp_6)
                    viewSpace.layoutParams = LayoutParams(spaceWidth, 0)
                    addView(viewSpace)
                }
            }
        }
        // Only lists longer than numColumns get the overflow icon; 5 menus with 3 columns leave 2
        // for the popup.
        if (menuList.size > numColumns) {
            val moreImg = ImageView(context)
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT)
            moreImg.layoutParams = layoutParams
            val iconWidth = resources.getDimensionPixelSize(R.dimen.dp_10)
            // Left padding depends on buttonType (10dp column, 20dp detail, else 0); the other
            // three sides use 10dp.
            moreImg.setPadding(padding, iconWidth, iconWidth, iconWidth)
            moreImg.setImageResource(R.mipmap.ic_more_gray_hor)
            moreImg.setOnClickListener { showPopupWindow(moreImg) }
            addView(moreImg)
        }
    }

    // Lists the menus that did not fit into the visible columns
    private fun showPopupWindow(moreImg: ImageView) {
        // Declared before the listener so the click lambda can dismiss the popup once it is
        // assigned below.
        var popup: QMUIPopup? = null
        val mAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
            context,
            R.layout.simple_list_item,
            object : ArrayList<String?>() {
                init {
                    // Rows keep menuList order, starting at index numColumns.
                    for (i in numColumns until menuList.size) {
                        add(menuList[i].title)
                    }
                }
            })

        val onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            popup?.dismiss()
            // Adds numColumns to the row position to get the list index; with 3 columns, row 1 is
            // menuList[4].
            val menu: Menu = menuList[position + numColumns]
            onSelectedListener?.onSelected(menu)
        }

        val mListView = QMUIWrapContentListView(context, resources.getDimensionPixelSize(R.dimen.dp_260))
        mListView.adapter = mAdapter
        mListView.overScrollMode = OVER_SCROLL_NEVER
        mListView.isVerticalScrollBarEnabled = false
        mListView.onItemClickListener = onItemClickListener
        mListView.divider = ContextCompat.getDrawable(context, R.drawable.shape_popup_divider)

        // Anchored to the overflow icon with a 140dp width, a 16dp margin from the screen edges
        // and the background dimmed to 0.2.
        popup = QMUIPopups.popup(context, resources.getDimensionPixelSize(R.dimen.dp_140))
            .view(mListView)
            .animStyle(3)
            .preferredDirection(0)
            .edgeProtection(resources.getDimensionPixelSize(R.dimen.dp_16))
            .dimAmount(0.2f)
            .show(moreImg)
    }

    /**
     * Secondary constructors fill the missing arguments with null or 0 and all end in the
     * four-argument primary constructor.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    companion object {
        // Values for setButtonType; show checks them in a when with no else branch.
        const val BUTTON_TYPE_COLUMN = 1000
        const val BUTTON_TYPE_DETAIL = 1001
    }
}
