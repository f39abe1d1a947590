/*
 * Holds one value-format record as thirteen nullable strings and lets Android pass it between
 * components as a Parcelable. writeToParcel writes the fields in constructor order, and
 * CREATOR.createFromParcel reads them back positionally into the constructor, so both lists must
 * keep the same order and length.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class CgValFormat(
        var id: String? = null,
        var createDate: String? = null,
        var createUserId: String? = null,
        var createUserName: String? = null,
        var ideleted: String? = null,
        var updateDate: String? = null,
        var updateUserId: String? = null,
        var updateUserName: String? = null,
        var valFormatCode: String? = null,
        var valFormatExample: String? = null,
        var valFormatFun: String? = null,
        var valFormatName: String? = null,
        var valFormatType: String? = null
) : Parcelable {
    /**
     * Each property is written as a string, and a null goes in as a null marker that readString
     * returns as null; a new field must be added here and in createFromParcel at the same
     * position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(createDate)
        parcel.writeString(createUserId)
        parcel.writeString(createUserName)
        parcel.writeString(ideleted)
        parcel.writeString(updateDate)
        parcel.writeString(updateUserId)
        parcel.writeString(updateUserName)
        parcel.writeString(valFormatCode)
        parcel.writeString(valFormatExample)
        parcel.writeString(valFormatFun)
        parcel.writeString(valFormatName)
        parcel.writeString(valFormatType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion object CREATOR gives the class the static CREATOR field that Parcel
     * looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<CgValFormat> {
        override fun createFromParcel(parcel: Parcel): CgValFormat {
            // The arguments are positional: the first read fills id and the thirteenth fills
            // valFormatType, so a mismatch with the write order silently shifts values between
            // fields.
            return CgValFormat(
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
                    parcel.readString(),
                    parcel.readString()
            )
        }

        /**
         * Every slot of the returned array starts null.
         */
        override fun newArray(size: Int): Array<CgValFormat?> {
            return arrayOfNulls(size)
        }
    }
}
