/*
 * Holds one material record (seven nullable strings plus a selection flag) as a Parcelable that
 * Android can pass between components. writeToParcel writes the fields in constructor order, and
 * the CREATOR companion reads them back positionally through the primary constructor, so both
 * sequences must change together.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Material(
    var id: String? = null,
    var invcId: String? = null,
    var invCode: String? = null,
    var invName: String? = null,
    var model: String? = null,
    var defdocCode: String? = null,
    var defdocName: String? = null,
    var isChoice: Boolean = false
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(invcId)
        parcel.writeString(invCode)
        parcel.writeString(invName)
        parcel.writeString(model)
        parcel.writeString(defdocCode)
        parcel.writeString(defdocName)
        // The flag is written as an int: true becomes 1 and false becomes 0. createFromParcel
        // treats any nonzero value as true.
        parcel.writeInt(if (isChoice) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Material> {
        override fun createFromParcel(parcel: Parcel): Material {
            return Material(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Material?> {
            return arrayOfNulls(size)
        }
    }
}
