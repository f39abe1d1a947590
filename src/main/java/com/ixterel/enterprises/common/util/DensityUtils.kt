/*
 * Converts pixels to sp by dividing by the font-scaled density.
 */
package com.ixterel.enterprises.common.util

import android.content.Context

/**
 * 简述: 尺寸换算工具类
 */
object DensityUtils {

    /**
     * px转sp，四舍五入
     */
    fun px2sp(context: Context, px: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        // Adding 0.5 before truncating rounds half up for positive sizes, e.g. 31px at scale 2.0
        // gives 15.5 + 0.5 = 16.
        return (px / fontScale + 0.5f).toInt()
    }
}
