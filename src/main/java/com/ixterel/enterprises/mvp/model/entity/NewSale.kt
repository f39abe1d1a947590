/*
 * Holds one sale row (four nullable strings and a checked flag) and flattens it into an Android
 * Parcel. writeToParcel and CREATOR must use the same field order, because a Parcel stores values
 * by position only.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class NewSale(var id: String? = null, var plateNumber: String? = null, var invName: String? = null, var deWeigh01: String? = null, var ischeck: Boolean = false) :
    Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(plateNumber)
        parcel.writeString(invName)
        parcel.writeString(deWeigh01)
        // The flag is stored as 1 or 0, and createFromParcel turns it back with readInt() != 0.
        parcel.writeInt(if (ischeck) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewSale> {
            override fun createFromParcel(parcel: Parcel): NewSale {
                // Kotlin evaluates arguments left to right, so each read lines up with the write
                // at the same position.
                return NewSale(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<NewSale?> {
                return arrayOfNulls(size)
            }
        }
    }


}
