/*
 * Wraps a nullable list of Monitor entries so it can pass through an Android Parcel, reusing
 * Monitor's own CREATOR and writeToParcel for each item.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class MonitorList(
    var datas: List<Monitor>? = null

):Parcelable{
    // A leading 0/1 flag marks a null list, followed by the size and the items.
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null
        else List(parcel.readInt()) { Monitor.CREATOR.createFromParcel(parcel) })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the mutable property into a local lets the null check smart-cast it.
        val datas = this.datas
        if (datas == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The constructor's List call reads this size to know how many Monitor items follow.
            parcel.writeInt(datas.size)
            for (monitor in datas) {
                monitor.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MonitorList> {
        override fun createFromParcel(parcel: Parcel): MonitorList {
            return MonitorList(parcel)
        }

        override fun newArray(size: Int): Array<MonitorList?> {
            return arrayOfNulls(size)
        }
    }
}
