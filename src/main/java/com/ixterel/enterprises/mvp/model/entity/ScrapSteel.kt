/*
 * Carries a record of nullable string fields, one boolean flag and an optional list of picture
 * strings between Android components as a Parcelable. writeToParcel writes every property in a
 * fixed order, and CREATOR's createFromParcel reads them back in that same order into a new
 * instance. The two sequences therefore have to be edited together.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * As a data class, equals, hashCode, toString and copy cover all constructor properties, and every
 * property has a default, so an empty instance can be built with no arguments.
 */
data class ScrapSteel(
    var id: String? = null,
    var explain: String? = null,
    var plateNumber: String? = null,
    var regId: String? = null,
    var regCode: String? = null,
    var regSubId: String? = null,
    var deCompanyName: String? = null,
    var replenWay: String? = null,
    var invName: String? = null,
    var invCode: String? = null,
    var invId: String? = null,
    var scrapClassName: String? = null,
    var scrapClassId: String? = null,
    var invFree2: String? = null,
    var define16: String? = null,
    var define17: String? = null,
    var define18: String? = null,
    var define19: String? = null,
    var ideductWeigh: Boolean = false,
    var picTag: String? = null,
    var picInfo: List<String>? = null,
    var imagePath: String? = null
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
        writeString(id)
        writeString(explain)
        writeString(plateNumber)
        writeString(regId)
        writeString(regCode)
        writeString(regSubId)
        writeString(deCompanyName)
        writeString(replenWay)
        writeString(invName)
        writeString(invCode)
        writeString(invId)
        writeString(scrapClassName)
        writeString(scrapClassId)
        writeString(invFree2)
        writeString(define16)
        writeString(define17)
        writeString(define18)
        writeString(define19)
        // The flag travels as an int, 1 for true and 0 for false, which createFromParcel turns
        // back into a Boolean with readInt() != 0.
        writeInt(if (ideductWeigh) 1 else 0)
        writeString(picTag)
        // A null picInfo is written as a null list, and createStringArrayList then yields null
        // rather than an empty list.
        writeStringList(picInfo)
        writeString(imagePath)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScrapSteel> = object : Parcelable.Creator<ScrapSteel> {
            override fun createFromParcel(parcel: Parcel): ScrapSteel = with(parcel) {
                // Each read here must match the write order in writeToParcel, because a shifted
                // read would put every following value into the wrong property.
                ScrapSteel(
                    id = readString(),
                    explain = readString(),
                    plateNumber = readString(),
                    regId = readString(),
                    regCode = readString(),
                    regSubId = readString(),
                    deCompanyName = readString(),
                    replenWay = readString(),
                    invName = readString(),
                    invCode = readString(),
                    invId = readString(),
                    scrapClassName = readString(),
                    scrapClassId = readString(),
                    invFree2 = readString(),
                    define16 = readString(),
                    define17 = readString(),
                    define18 = readString(),
                    define19 = readString(),
                    ideductWeigh = readInt() != 0,
                    picTag = readString(),
                    picInfo = createStringArrayList(),
                    imagePath = readString(),
                )
            }

            // Returns a null-filled array of the requested size, used when Android unparcels
            // arrays of this type.
            override fun newArray(size: Int): Array<ScrapSteel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
