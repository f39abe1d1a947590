/*
 * Makes an order header with one nullable field parcelable. writeToParcel writes notoCode as a
 * single string and CREATOR reads that one string back, so the two must change together if fields
 * are added.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 订单表头
 */
data class Sanotice(
    var notoCode: String? = null //订单编号
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(notoCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sanotice> = object : Parcelable.Creator<Sanotice> {
            override fun createFromParcel(parcel: Parcel): Sanotice {
                return Sanotice(parcel.readString())
            }

            override fun newArray(size: Int): Array<Sanotice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
