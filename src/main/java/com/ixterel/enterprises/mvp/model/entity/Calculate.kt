/*
 * Carries a table name, an optional field name and a position between Android components by
 * writing them to a Parcel and reading them back in the same order.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Calculate(
    var customTable: String? = null,
    var fieldName: String? = null,
    var position: Int = 0
) : Parcelable {

    /**
     * Leaves fieldName null, so Calculate("t", 2) equals Calculate("t", null, 2).
     */
    constructor(customTable: String?, position: Int) : this(customTable, null, position)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customTable)
        parcel.writeString(fieldName)
        parcel.writeInt(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Calculate> {
        override fun createFromParcel(parcel: Parcel): Calculate {
            // Reads two strings, then an int, in the order writeToParcel wrote them; swapping the
            // order on either side would shift every value.
            return Calculate(parcel.readString(), parcel.readString(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<Calculate?> {
            return arrayOfNulls(size)
        }
    }
}
