/*
 * Company holds a customer's id, org code, org name and a selection flag, and can travel through
 * Android Parcels. writeToParcel writes the three strings and then the flag, and CREATOR reads
 * them back in that same order, so both sides must change together.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 *  Description :当前客户
 */
data class Company(
    var id: String ?= null,
    var orgCode: String ?= null,
    var orgName: String ?= null,
    var selected: Boolean = false
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Company> {
        override fun createFromParcel(parcel: Parcel): Company {
            return Company(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<Company?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(orgCode)
        parcel.writeString(orgName)
        // The flag is sent as an int: true is written as 1 and false as 0, and createFromParcel
        // treats any non-zero value as true.
        parcel.writeInt(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
