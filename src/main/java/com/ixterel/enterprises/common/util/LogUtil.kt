/*
 * Wraps android.util.Log at each level behind one switch, so every call logs only while config is
 * true. With config fixed at false, every method returns without output. The one-argument forms
 * use the shared android_log tag.
 */
package com.ixterel.enterprises.common.util

import android.util.Log

/**
 * 简述: Log的
 *
 */
object LogUtil {

    //打印配置消息 true:打印  false：不打印
    private val config = false
    private const val TAG = "android_log"

    fun i(msg: String) {
        if (config) {
            Log.i(TAG, msg)
        }
    }

    fun d(msg: String) {
        if (config) {
            Log.d(TAG, msg)
        }
    }

    fun e(msg: String) {
        if (config) {
            Log.e(TAG, msg)
        }
    }

    fun v(msg: String) {
        if (config) {
            Log.v(TAG, msg)
        }
    }

    fun i(tag: String, msg: String) {
        if (config) {
            Log.i(tag, msg)
        }
    }

    fun d(tag: String, msg: String) {
        if (config) {
            Log.d(tag, msg)
        }
    }

    private const val MAX_LENGTH = 2001 //最大字符数
    fun e(tag: String, msg: String) {
        var msg = msg
        // While config is true a long message is logged once, in segments.
        val segmentSize = MAX_LENGTH - tag.length
        // Each piece holds 2001 minus the tag length in chars, for example 1990 for an 11-char
        // tag, and whatever is left is printed last.
        while (config && msg.length > segmentSize) {// 循环分段打印日志
            val logContent = msg.substring(0, segmentSize)
            Log.e(tag, logContent)
            msg = msg.substring(segmentSize)
        }
        if (config) {
            Log.e(tag, msg) // 打印剩余日志
        }
    }

    fun v(tag: String, msg: String) {
        if (config) {
            Log.v(tag, msg)
        }
    }

}
