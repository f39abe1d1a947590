package com.ixterel.enterprises.common.widget

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView

import com.ixterel.enterprises.R

/**
 * RecyclerView whose measured height is capped by the styleable max height; the width comes from
 * the measure pass.
 */
class MaxRecyclerView : RecyclerView {
    /**
     * Stays 0 with the context-only constructor or when the attribute is absent; 0 leaves the
     * height uncapped.
     */
    private var mMaxHeight: Int = 0
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        init(context,attrs)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        init(context,attrs)
    }
    private fun init(context: Context,attrs: AttributeSet?){
        // The typed array must be recycled once read.
        val array = context.obtainStyledAttributes(attrs, R.styleable.MaxRecyclerView)
        mMaxHeight = array.getLayoutDimension(R.styleable.MaxRecyclerView_android_maxHeight, mMaxHeight)
        array.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)//在onlayout前执行，故即使第一次进入页面也有效
        // Compared after super.onMeasure so that measuredHeight holds the height the content
        // actually needs.
        if (mMaxHeight > 0 && measuredHeight > mMaxHeight) {
            setMeasuredDimension(measuredWidth, mMaxHeight) //高度超过上限时限制为最大高度
        }
    }
}
