/*
 * Bundles one optional Sanotice with an optional list of SanoticeSub. Both parts are parcelled
 * through their own writeToParcel and CREATOR. A 1/0 presence marker comes before each part, and
 * the list also gets a size, so the reader knows whether items follow and how many. Reading must
 * mirror this exact sequence, or every later value is misread.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Puquantity(var pu_notice: Sanotice? = null, var pu_notice_sub: MutableList<SanoticeSub>? = null) :
    Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A 0 means absent, and nothing else is written for that part.
        if (null == pu_notice) parcel.writeInt(0) else {
            parcel.writeInt(1)
            pu_notice?.writeToParcel(parcel, flags)
        }

        if (null == pu_notice_sub) parcel.writeInt(0) else {
            parcel.writeInt(1)
            // An empty list writes 1 then 0 and no items, so it is restored as empty rather than
            // null.
            parcel.writeInt(pu_notice_sub!!.size)
            pu_notice_sub?.forEach {
                it.writeToParcel(parcel, flags)
            }
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Puquantity> {


            override fun createFromParcel(parcel: Parcel): Puquantity {

                var pu_notice: Sanotice? = null
                var pu_notice_sub: MutableList<SanoticeSub>? = null
                // Reading the marker first means Sanotice's creator starts at its own first field.
                if (parcel.readInt() != 0) {
                    pu_notice = Sanotice.CREATOR.createFromParcel(parcel)
                } else {
                    pu_notice = null
                }

                if (parcel.readInt() != 0) {
                    // For example, a marker of 1 followed by size 2 and then two payloads gives a
                    // list of two. A marker of 0 leaves the list null.
                    val i = parcel.readInt()
                    pu_notice_sub = ArrayList(i)
                    for (index in 0 until i) {
                        pu_notice_sub.add(SanoticeSub.CREATOR.createFromParcel(parcel))
                    }
                }
                return Puquantity(pu_notice, pu_notice_sub)
            }

            override fun newArray(size: Int): Array<Puquantity?> {
                return arrayOfNulls(size)
            }
        }
    }
}
