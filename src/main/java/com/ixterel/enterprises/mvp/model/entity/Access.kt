/*
 * Holds one access record and makes it Parcelable so it can be passed between Android components.
 * writeToParcel writes the fields in constructor order, and CREATOR reads them back positionally
 * into the constructor, so both sides must change together. Each nested FieldSub is written inline
 * after an int flag and rebuilt with FieldSub.CREATOR.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 访问信息
 */
data class Access(var id:String?=null,
                  var createDate:String?=null,
                  var createUserId:String?=null,
                  var createUserName:String?=null,
                  var dataId:String?=null,
                  var dataType: String?=null,
                  var fieldSub1: FieldSub?=null,
                  var fieldSub2:FieldSub?=null,
                  var formatSubId:String?=null,
                  var formatSubType:String?=null,
                  var ideleted:Boolean = false,
                  var resFormatSubId:String?=null,
                  var updateDate:String?=null,
                  var updateUserId:String?=null,
                  var updateUserName:String?=null) :Parcelable{

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }
    /**
     * Reads in createFromParcel are positional, so adding, removing or reordering a write here
     * shifts every later value unless the reader changes the same way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeString(createDate)
        writeString(createUserId)
        writeString(createUserName)
        writeString(dataId)
        writeString(dataType)

        // A presence flag precedes each optional FieldSub
        if (fieldSub1 == null) {
            writeInt(0)
        } else {
            writeInt(1)
            // The FieldSub's own fields go straight into this parcel, between dataType and
            // formatSubId.
            fieldSub1?.writeToParcel(this, flags)
        }
        if (fieldSub2 == null) {
            writeInt(0)
        } else {
            writeInt(1)
            fieldSub2?.writeToParcel(this, flags)
        }

        writeString(formatSubId)
        writeString(formatSubType)
        // The Boolean is stored as an int; the reader treats any nonzero value as true.
        writeInt(if (ideleted) 1 else 0)
        writeString(resFormatSubId)
        writeString(updateDate)
        writeString(updateUserId)
        writeString(updateUserName)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Access> = object : Parcelable.Creator<Access> {
            // Each read fills the constructor parameter at the same position, from id through
            // updateUserName.
            override fun createFromParcel(source: Parcel): Access = Access(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    if (source.readInt() == 0) null else FieldSub.CREATOR.createFromParcel(source),
                    if (source.readInt() != 0) FieldSub.CREATOR.createFromParcel(source) else null,
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )
            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<Access?> = arrayOfNulls(size)
        }
    }
}
