/*
 * Pairs a label with a value and makes the pair Parcelable, writing and reading the two strings in
 * the same order.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Options(var label: String? = null, var value: String? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Options> {
            override fun createFromParcel(parcel: Parcel): Options {
                // The first read fills label and the second fills value, matching the write order.
                return Options(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<Options?> {
                return arrayOfNulls(size)
            }
        }
    }


}
