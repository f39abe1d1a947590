/*
 * Color, size and image position for a text view, parcelled with a presence flag before each
 * nullable number so that null survives the round trip.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt

/**
 * 通用textview 样式
 * imgIndex 1 左 2 上 3 右 4 下 0 无
 */
data class TextStyle(
    @ColorInt
    var textColor: Int?= null,
    var textSize: Float? = null,
    var imgIndex: Int = 0) : Parcelable {
    constructor(textColor: Int,textSize: Float):this(textColor , textSize, 0)

    /**
     * Calls the no-argument constructor first, then replaces its defaults with the given non-null
     * values.
     */
    constructor(textColor: Int, textSize: Float, imgIndex: Int) : this() {
        this.textColor = textColor
        this.textSize = textSize
        this.imgIndex = imgIndex
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Flag 1 comes before a present value and 0 stands alone; a set color with a null size
        // writes 1, the color, 0, then imgIndex.
        if (textColor == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(textColor!!)
        }
        if (textSize == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeFloat(textSize!!)
        }
        parcel.writeInt(imgIndex)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextStyle> {
        override fun createFromParcel(parcel: Parcel): TextStyle {
            // Each flag is read before its value, matching the order writeToParcel uses.
            return TextStyle(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readFloat(),
                parcel.readInt())
        }

        override fun newArray(size: Int): Array<TextStyle?> {
            return arrayOfNulls(size)
        }
    }
}
