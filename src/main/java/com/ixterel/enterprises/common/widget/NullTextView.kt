package com.ixterel.enterprises.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * 空值显示为空的TextView：文本中由字符串模板带入的 "null" 显示为空，
 * 例如 "司机姓名: null" 显示为 "司机姓名: "。
 */
class NullTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    override fun setText(text: CharSequence?, type: BufferType?) {
        if (text != null && NULL_TOKEN.containsMatchIn(text)) {
            super.setText(NULL_TOKEN.replace(text, ""), type)
        } else {
            super.setText(text, type)
        }
    }

    companion object {
        /** "null" standing alone, not inside a longer word. */
        private val NULL_TOKEN = Regex("(?<![A-Za-z0-9_])null(?![A-Za-z0-9_])")
    }
}
