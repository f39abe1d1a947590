/*
 * Holds three nullable strings, id, plateNumber and invName, and flattens them to a Parcel so the
 * object can be passed in an Intent or Bundle.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class CallCar(
    var id: String? = null,
    var plateNumber: String? = null,
    var invName: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(plateNumber)
        parcel.writeString(invName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CallCar> {
        override fun createFromParcel(parcel: Parcel): CallCar {
            // Rebuilds the object from three strings read in the order writeToParcel wrote them;
            // null values survive the round trip because writeString accepts null.
            return CallCar(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<CallCar?> {
            return arrayOfNulls(size)
        }
    }
}
