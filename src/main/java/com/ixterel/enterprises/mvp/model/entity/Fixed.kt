/*
 * Holds twelve nullable strings of one record and lets Android parcel it: writeToParcel flattens
 * them in declaration order, and CREATOR rebuilds a Fixed by reading them back in that same order.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Fixed(
    var id: String? = null,
    var plateNumber: String? = null,
    var invName: String? = null,
    var tareWeigh: String? = null,
    var grossWeigh: String? = null,
    var deWareName: String? = null,
    var outerCallStart: String? = null,
    var reComapanyName: String? = null,
    var deAddrName: String? = null,
    var driverName: String? = null,
    var mobile: String? = null,
    var remark: String? = null
) : Parcelable {

    /**
     * A Parcel stores no field names, so this order is the format; adding, removing or reordering
     * a property needs the same change in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(plateNumber)
        parcel.writeString(invName)
        parcel.writeString(tareWeigh)
        parcel.writeString(grossWeigh)
        parcel.writeString(deWareName)
        parcel.writeString(outerCallStart)
        parcel.writeString(reComapanyName)
        parcel.writeString(deAddrName)
        parcel.writeString(driverName)
        parcel.writeString(mobile)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Fixed> = object : Parcelable.Creator<Fixed> {
            override fun createFromParcel(parcel: Parcel): Fixed {
                // Reads are positional and follow the constructor's parameter order, so the first
                // string becomes id and the twelfth becomes remark.
                return Fixed(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Fixed?> {
                return arrayOfNulls(size)
            }
        }
    }
}
