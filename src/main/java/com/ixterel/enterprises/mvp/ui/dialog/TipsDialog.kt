/*
 * Wraps an AlertDialog around an inflated tips layout and configures it through chained setters,
 * each returning the same instance. The dialog and rootView are created once in init, and every
 * setter edits views in that shared tree. showDialog must come last. It reads the current button
 * visibility to decide on the divider, wires both buttons to dismiss and then notify the optional
 * listener, shows the dialog, and then widens the window.
 */
package com.ixterel.enterprises.mvp.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.ixterel.enterprises.R

class TipsDialog(
   private val mContext: Context
) {

    /**
     * Both are assigned in init, so repeated showDialog calls reuse the same dialog and view tree.
     */
    private var dialog:AlertDialog
    private var rootView:View

    /**
     * Each callback runs only after the matching button has already dismissed the dialog.
     */
    interface OnTipsDialogListener {
        fun onCancelListener()
        fun onConfirmListener()
    }

    init {
        val builder = AlertDialog.Builder(mContext)
        rootView = View.inflate(mContext, R.layout.dialog_tips,null)
        builder.setView(rootView)
        dialog = builder.create()

        // The transparent window background leaves only the inflated layout's own drawing visible.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Confirm gets its default label and color here, so it shows even without a setConfirm
        // call. Cancel keeps the layout's state until setCancel is called.
        setConfirm()
        setCancelable(true)
    }

    fun setTitle(
            titleStr: String?,
            textColor: Int = Color.parseColor("#1A1A1A")
    ):TipsDialog {
        // A null or empty title hides the view entirely, and textColor is then ignored. The same
        // rule applies in the three setters below.
        if (titleStr.isNullOrEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            rootView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_title).text = titleStr
            rootView.findViewById<TextView>(R.id.tv_title).setTextColor(textColor)
        }
        return this
    }

    fun setContent(
            contentStr: String?,
            textColor: Int = Color.parseColor("#737373")
    ):TipsDialog {
        if (contentStr.isNullOrEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_content).visibility = View.GONE
        } else {
            rootView.findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_content).text = contentStr
            rootView.findViewById<TextView>(R.id.tv_content).setTextColor(textColor)
        }
        return this
    }

    /**
     * setCancel() with no arguments shows the default label, while null or "" hides the button.
     * That choice later decides whether the divider shows.
     */
    fun setCancel(
            cancelStr: String? = "取消",
            textColor: Int = Color.parseColor("#1A1A1A")
    ):TipsDialog {
        if (cancelStr.isNullOrEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        } else {
            rootView.findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_cancel).text = cancelStr
            rootView.findViewById<TextView>(R.id.tv_cancel).setTextColor(textColor)
        }
        return this
    }

    /**
     * Here titleStr is the confirm button's label.
     */
    fun setConfirm(
            titleStr: String? = "确认",
            textColor: Int = Color.parseColor("#616FA1")
    ):TipsDialog {
        if (titleStr.isNullOrEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
        } else {
            rootView.findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_confirm).text = titleStr
            rootView.findViewById<TextView>(R.id.tv_confirm).setTextColor(textColor)
        }
        return this
    }

    fun setCancelable(flag:Boolean):TipsDialog {
        dialog.setCancelable(flag)
        return this
    }

    fun showDialog(listener: OnTipsDialogListener? = null):AlertDialog {
        // The divider shows only when both buttons are visible. For example, after setCancel(null)
        // only confirm remains and the line is hidden. Visibility is read here, so setters must
        // run before showDialog.
        if (
                (rootView.findViewById<TextView>(R.id.tv_cancel).visibility != View.GONE)
                && (rootView.findViewById<TextView>(R.id.tv_confirm).visibility != View.GONE)
        ) {
            rootView.findViewById<View>(R.id.view_line).visibility = View.VISIBLE
        }else {
            rootView.findViewById<View>(R.id.view_line).visibility = View.GONE
        }

        // The click listeners are replaced on every showDialog call, so only the latest listener
        // is notified.
        rootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
            listener?.onCancelListener()
        }
        rootView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener{
            dialog.dismiss()
            listener?.onConfirmListener()
        }
        dialog.show()
        val window = dialog.window
        val params = window?.attributes
        // The width becomes 80% of the screen width, truncated; a 1080 px screen gives 864 px.
        // Height keeps its current value.
        params?.width = (0.8 * QMUIDisplayHelper.getScreenWidth(mContext)).toInt()

        window?.attributes = params
        return dialog
    }
}
