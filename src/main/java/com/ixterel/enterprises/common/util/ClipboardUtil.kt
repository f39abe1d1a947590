package com.ixterel.enterprises.common.util

import android.content.ClipboardManager
import android.content.Context
import com.ixterel.enterprises.app.MineApp

/**
 * 简述: 剪贴板工具类
 */
object ClipboardUtil {

    /**
     * 粘贴：返回剪贴板中第一条内容的文本，没有内容时返回null
     */
    fun paste(): String? {
        val manager = MineApp.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = manager.primaryClip
        if (clip == null || clip.itemCount == 0) {
            return null
        }
        return clip.getItemAt(0).coerceToText(MineApp.context)?.toString()
    }
}
