/*
 * Makes a single nullable field name parcelable. writeToParcel writes fieldName as one string, and
 * CREATOR reads one string back into a new FieldSub, so a null name round-trips as null.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 模板字段的引用，参数映射（Access）两端各一个
 */
data class FieldSub(
    var fieldName: String? = null //字段名
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fieldName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FieldSub> = object : Parcelable.Creator<FieldSub> {
            override fun createFromParcel(parcel: Parcel): FieldSub {
                return FieldSub(parcel.readString())
            }

            override fun newArray(size: Int): Array<FieldSub?> {
                return arrayOfNulls(size)
            }
        }
    }
}
