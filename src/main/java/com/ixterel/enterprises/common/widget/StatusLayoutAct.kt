/*
 * Supplies the status layout base class with its layout resource and with the loading, image and
 * text views. Each view is looked up by id on every call and never cached. The empty and error
 * states both draw into the same image view that is returned as the prompt view, and differ only
 * in the drawable they set.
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

class StatusLayoutAct : BaseStatusLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getLayoutId(): Int {
        return R.layout.widget_status_layout_act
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

    /**
     * Showing the empty state replaces whatever error drawable the shared image view held.
     */
    override fun setEmptyImg() {
        view.findViewById<ImageView>(R.id.iv_status_img).setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_no_data))
    }

    override fun setErrorImg() {
        view.findViewById<ImageView>(R.id.iv_status_img).setImageDrawable(ContextCompat.getDrawable(context,R.mipmap.ic_loading_fail))

    }
}
