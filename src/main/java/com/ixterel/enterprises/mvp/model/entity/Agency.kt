/*
 * Holds one item with a title, body, creation date and read marker, and makes it Parcelable.
 * writeToParcel writes the five nullable strings in constructor order, and CREATOR reads them back
 * in that same order.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * iread is kept as a nullable String, not a Boolean.
 */
data class Agency (var id:String?=null,
var title:String?=null,
var body:String?=null,
var createDate:String?=null,
var iread:String?=null):Parcelable{

    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(title)
        writeString(body)
        writeString(createDate)
        writeString(iread)

    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Agency> = object : Parcelable.Creator<Agency> {
            // Reads must stay in the same order as the writes in writeToParcel.
            override fun createFromParcel(source: Parcel): Agency = Agency(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )
            override fun newArray(size: Int): Array<Agency?> = arrayOfNulls(size)
        }
    }
}
