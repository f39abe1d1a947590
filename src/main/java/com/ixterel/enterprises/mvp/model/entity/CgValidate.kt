/*
 * Holds one validation record as eleven nullable strings and makes it Parcelable. writeToParcel
 * writes the fields in declaration order, and CREATOR reads them back in that same order into the
 * constructor, so any field that is added, removed or reordered must change in both places.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class CgValidate (var id: String? = null,
                       var createDate: String? = null,
                       var createUserId: String? = null,
                       var createUserName: String? = null,
                       var ideleted: String? = null,
                       var updateDate: String? = null,
                       var updateUserId: String? = null,
                       var updateUserName: String? = null,
                       var validateMethod: String? = null,
                       var validateName: String? = null,
                       var validateTitle: String? = null) : Parcelable {
    companion object {
       @JvmField
       val CREATOR: Parcelable.Creator<CgValidate> = object : Parcelable.Creator<CgValidate> {
          override fun createFromParcel(parcel: Parcel): CgValidate {
             // Each read takes the next string written, null or not, so the eleventh one goes to
             // validateTitle.
             return CgValidate(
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
                     parcel.readString())
          }

          // Every slot of the returned array starts null.
          override fun newArray(size: Int): Array<CgValidate?> {
             return arrayOfNulls(size)
          }
       }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The with block lets the writes omit the receiver, and their order is the read order in
        // createFromParcel.
        with(parcel) {
            writeString(id)
            writeString(createDate)
            writeString(createUserId)
            writeString(createUserName)
            writeString(ideleted)
            writeString(updateDate)
            writeString(updateUserId)
            writeString(updateUserName)
            writeString(validateMethod)
            writeString(validateName)
            writeString(validateTitle)
        }
    }

    /**
     * Zero means no file descriptors are among the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }
}
