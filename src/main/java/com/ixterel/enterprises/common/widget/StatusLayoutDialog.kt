/*
 * Matches the activity variant except for the layout resource, which is the dialog layout. Every
 * view getter runs findViewById on the inherited view each time it is called. The empty and error
 * setters both write into the image view that getPromptView returns.
 */
package com.ixterel.enterprises.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseStatusLayout

class StatusLayoutDialog : BaseStatusLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(): Int {
        return R.layout.widget_status_layout_dialog
    }

    override fun getLoadingView(): View {
        return view.findViewById<LoadingView>(R.id.status_loading)
    }

    override fun getPromptView(): View {
        return view.findViewById<ImageView>(R.id.iv_status_img)
    }

    override fun getTextView(): TextView {
        return view.findViewById(R.id.tv_status_text)
    }

    override fun setEmptyImg() {
        view.findViewById<ImageView>(R.id.iv_status_img).setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_no_data))
    }

    /**
     * Swaps the drawable on the same image view that setEmptyImg uses, so the two states overwrite
     * each other.
     */
    override fun setErrorImg() {
        view.findViewById<ImageView>(R.id.iv_status_img).setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_loading_fail))


    }
}
