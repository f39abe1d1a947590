/*
 * Holds four nullable strings as a Parcelable data class. writeToParcel writes id, typeCode, code
 * and name in that order, and createFromParcel reads them back in the same order. Null fields
 * survive the round trip because writeString and readString carry null.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Monitor(
    var id: String?=null,
    var typeCode: String?=null,
    var code: String?=null,
    var name: String?=null
): Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(typeCode)
        parcel.writeString(code)
        parcel.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Monitor> {
        override fun createFromParcel(parcel: Parcel): Monitor {
            // The four reads fill the constructor by position, so they must follow the order used
            // in writeToParcel.
            return Monitor(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Monitor?> {
            return arrayOfNulls(size)
        }
    }
}
