/*
 * Holds two ints, pn defaulting to 1 and ps to 10, and parcels them as two ints read back in the
 * same order, so Limit(2, 20) round-trips to Limit(2, 20).
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Limit(var pn : Int = 1,var ps : Int = 10) : Parcelable{

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(this.pn)
            out.writeInt(this.ps)
        }

        companion object CREATOR : Parcelable.Creator<Limit>{
            override fun createFromParcel(parcel: Parcel): Limit{
                return Limit(parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<Limit?> {
                return arrayOfNulls(size)
            }
        }
    }
