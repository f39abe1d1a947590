/*
 * Holds six nullable string fields of a rule record and makes it Parcelable; writeToParcel and
 * createFromParcel must list the fields in the same order, because a Parcel stores values by
 * position, not by name.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class CallRule(
    var id: String? = null,
    var code: String? = null,
    var name: String? = null,
    var capacity: String? = null,
    var control_time: String? = null,
    var timeout_move: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(code)
        parcel.writeString(name)
        parcel.writeString(capacity)
        parcel.writeString(control_time)
        parcel.writeString(timeout_move)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field, which the Android
     * framework looks up to unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<CallRule> {
        override fun createFromParcel(parcel: Parcel): CallRule {
            // Arguments map by position to the primary constructor: id, code, name, capacity,
            // control_time, timeout_move, matching the write order above.
            return CallRule(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CallRule?> {
            return arrayOfNulls(size)
        }
    }
}
