/*
 * Classifies the device by case-sensitive substring tests on Build.BRAND, recomputed on each read;
 * isHandset is true when any of the four brand checks match, and isUnknown plays no part in it.
 */
package com.ixterel.enterprises.common.util

import android.os.Build

object BrandUtil {
    val isUrovo: Boolean
        get() = Build.BRAND.contains("Urovo")
    val isSEUIC: Boolean
        get() = Build.BRAND.contains("SEUIC") || Build.BRAND.contains("AUTOID")
    val isSpeedata: Boolean
        get() = Build.BRAND.contains("alps")
    val isUNIS: Boolean
        get() = Build.BRAND.contains("UNIS")
    val isUnknown: Boolean
        get() = Build.BRAND.contains("unknown")
    fun isHandset(): Boolean =
        isUrovo || isSEUIC || isSpeedata || isUNIS
}
