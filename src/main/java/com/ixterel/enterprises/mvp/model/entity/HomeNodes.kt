/*
 * Holds one record of eight nullable string fields plus an integer type. It can serve as a node
 * for the BaseNode adapter library and can be passed through a Parcel. writeToParcel writes the
 * nine values in constructor order, and CREATOR reads them back in that same order. A change to
 * one side needs the same change to the other.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.node.BaseNode

data class HomeNodes(var id : String ?= null,
                     var code : String ?= null,
                     var busiType : String ?= null,
                     var busiName : String ?= null,
                     var createDate : String ?= null,
                     var info : String ?= null,
                     var comName : String ?= null,
                     var invName : String ?= null,
                     var type : Int =0) : BaseNode(),Parcelable{
    /**
     * Returning null on every access gives this node no child list, so it sits as a leaf in the
     * node tree.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.id)
        out.writeString(this.code)
        out.writeString(this.busiType)
        out.writeString(this.busiName)
        out.writeString(this.createDate)
        out.writeString(this.info)
        out.writeString(this.comName)
        out.writeString(this.invName)
        // type is written last as an int, so createFromParcel must call readInt only after the
        // eight readString calls.
        out.writeInt(this.type)
    }


    companion object CREATOR : Parcelable.Creator<HomeNodes>{
        override fun createFromParcel(parcel: Parcel): HomeNodes{
            return HomeNodes(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readInt())
        }

        override fun newArray(size: Int): Array<HomeNodes?> {
            return arrayOfNulls(size)
        }
    }
}
