/*
 * Carries six nullable string fields for an inventory entry and lets them pass through a Parcel.
 * writeToParcel and CREATOR.createFromParcel stay correct only while both list the fields in
 * constructor order. A null field is written and read back as null.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Inventory(var id : String ?= null,
                     var mobile : String ?= null,
                     var wareCode : String ?= null,
                     var wareName : String ?= null,
                     var invCode : String ?= null,
                     var invName : String ?= null) : Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.id)
        out.writeString(this.mobile)
        out.writeString(this.wareCode)
        out.writeString(this.wareName)
        out.writeString(this.invCode)
        out.writeString(this.invName)
    }

    companion object CREATOR : Parcelable.Creator<Inventory>{
        override fun createFromParcel(parcel: Parcel): Inventory{
            return Inventory(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString())
        }

        /**
         * The array comes back with every slot null, for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<Inventory?> {
            return arrayOfNulls(size)
        }
    }
}
