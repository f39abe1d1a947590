/*
 * Carries a table name and a sequence number as a Parcelable. writeToParcel writes the string and
 * then the int, and createFromParcel reads them positionally in that same order, so reordering
 * either side shifts every field.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class McFlag(
    var customTable: String? = null,
    var seq: Int = 0
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customTable)
        parcel.writeInt(seq)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<McFlag> {
        override fun createFromParcel(parcel: Parcel): McFlag {
            return McFlag(
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<McFlag?> {
            return arrayOfNulls(size)
        }
    }
}
