/*
 * An indeterminate ProgressBar usable from XML that spins without progress values.
 */
package com.ixterel.enterprises.common.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * 状态布局中的加载中指示器（不确定进度的圆形进度条）
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    init {
        isIndeterminate = true
    }
}
