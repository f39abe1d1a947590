/*
 * A sort instruction of key, direction and key id, parcelled as three strings in a fixed order.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 排序
 */
data class Sort(
    var key:String? = null,
    /**dir 排序方向 */
    var dir:String? = null,
    /**keyId 搜索到了属性 */
    var keyId:String? = null) : Parcelable {
    constructor(key: String? , dir: String?):this(key , dir, null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(dir)
        parcel.writeString(keyId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Sort> {
        /**
         * Reads the strings in the order writeToParcel wrote them; since all three are strings,
         * reordering either side would silently swap fields.
         */
        override fun createFromParcel(parcel: Parcel): Sort {
            return Sort(
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<Sort?> {
            return arrayOfNulls(size)
        }
    }
}
