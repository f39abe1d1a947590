/*
 * Groups five optional string lists and parcels them one after another. Since a Parcel keeps no
 * field names, writeToParcel and createFromParcel must list DOOR, SNAP, CERTIFICATE, SAWEIGHIMG
 * and CONFIRM in the same order.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class PhotoList(var DOOR: MutableList<String>? = null, var SNAP: MutableList<String>? = null, var CERTIFICATE: MutableList<String>? = null, var SAWEIGHIMG: MutableList<String>? = null, var CONFIRM: MutableList<String>? = null) :
    Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeStringList marks a null list differently from an empty one, so null comes back null
        // and an empty list comes back empty.
        parcel.writeStringList(DOOR)
        parcel.writeStringList(SNAP)
        parcel.writeStringList(CERTIFICATE)
        parcel.writeStringList(SAWEIGHIMG)
        parcel.writeStringList(CONFIRM)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PhotoList> {
            override fun createFromParcel(parcel: Parcel): PhotoList {
                // Each call builds a fresh ArrayList, so the restored fields are mutable.
                return PhotoList(
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList()
                )
            }

            override fun newArray(size: Int): Array<PhotoList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
