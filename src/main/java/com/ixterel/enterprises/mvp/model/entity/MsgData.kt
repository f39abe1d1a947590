/*
 * Holds one message record and lets it pass through an Android Parcel. The record carries ids,
 * titles, content, read and deleted flags, and audit names and dates. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them. The two Boolean flags travel as ints, 1
 * for true and 0 for false.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class MsgData(
        var id: String? = null,
        var userId: String? = null,
        var regisId: String? = null,
        var msgType: String? = null,
        var notificationTitle: String? = null,
        var alert: String? = null,
        var msgTitle: String? = null,
        var msgContent: String? = null,
        var extrasParam: String? = null,
        var iread: Boolean = false,
        var orgName: String? = null,
        var groupName: String? = null,
        var pkOrg: String? = null,
        var pkGroup: String? = null,
        var updateUserName: String? = null,
        var createUserName: String? = null,
        var updateDate: String? = null,
        var updateUserId: String? = null,
        var createDate: String? = null,
        var createUserId: String? = null,
        var ideleted: Boolean = false
): Parcelable {
    /**
     * Fields are read by position with no tags, so adding, removing or reordering a property means
     * changing this list and writeToParcel together, or later values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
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
        parcel.readInt() != 0) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(userId)
        parcel.writeString(regisId)
        parcel.writeString(msgType)
        parcel.writeString(notificationTitle)
        parcel.writeString(alert)
        parcel.writeString(msgTitle)
        parcel.writeString(msgContent)
        parcel.writeString(extrasParam)
        // iread comes tenth, after nine strings. The constructor reads it back with readInt() !=
        // 0, so any non-zero int counts as true.
        parcel.writeInt(if (iread) 1 else 0)
        parcel.writeString(orgName)
        parcel.writeString(groupName)
        parcel.writeString(pkOrg)
        parcel.writeString(pkGroup)
        parcel.writeString(updateUserName)
        parcel.writeString(createUserName)
        parcel.writeString(updateDate)
        parcel.writeString(updateUserId)
        parcel.writeString(createDate)
        parcel.writeString(createUserId)
        // ideleted is the last value written and must stay last to match the constructor's final
        // readInt.
        parcel.writeInt(if (ideleted) 1 else 0)
    }


    override fun describeContents(): Int {
        return 0
    }
    /**
     * Android's Parcelable mechanism uses the CREATOR field to rebuild single MsgData instances
     * and arrays of them.
     */
    companion object CREATOR : Parcelable.Creator<MsgData> {
        override fun createFromParcel(parcel: Parcel): MsgData {
            return MsgData(parcel)
        }

        override fun newArray(size: Int): Array<MsgData?> {
            return arrayOfNulls(size)
        }
    }


}
