/*
 * Makes a queue record and its open period parcelable by hand. Both writeToParcel methods write
 * fields one by one in constructor order, and each CREATOR reads them back in that same order,
 * because Parcel values carry no names. The nested Time is written inline into the same parcel
 * after a presence flag, so QueueInfo's reader calls Time.CREATOR directly instead of reading a
 * separate parcelable.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 排队队列信息。time is the open period now in force (null when the queue is not open);
 * QUEUENUM, CALL and INDOOR count the vehicles queued, called and inside the plant.
 */
data class QueueInfo(
    var id: String? = null,
    var name: String? = null,
    var ienabled: Boolean = false,
    var time: Time? = null,
    var QUEUENUM: Int = 0,
    var CALL: Int = 0,
    var INDOOR: Int = 0
) : Parcelable {

    /**
     * 开放时段：capacity is the number of vehicles the period admits.
     */
    data class Time(
        var capacity: Int = 0,
        var beginTime: String? = null,
        var endTime: String? = null
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(capacity)
            parcel.writeString(beginTime)
            parcel.writeString(endTime)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Time> = object : Parcelable.Creator<Time> {
                override fun createFromParcel(parcel: Parcel): Time {
                    return Time(parcel.readInt(), parcel.readString(), parcel.readString())
                }

                override fun newArray(size: Int): Array<Time?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Written in constructor order; a 1/0 flag precedes the optional time.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(if (ienabled) 1 else 0)
        // With time null, the parcel holds id, name, the enabled flag, 0, QUEUENUM, CALL and
        // INDOOR. With time set, the 1 is followed by capacity, beginTime and endTime before the
        // three counts.
        if (time == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // time is a mutable property, so the null check above does not smart-cast it, and the
            // safe call is needed.
            time?.writeToParcel(parcel, flags)
        }
        parcel.writeInt(QUEUENUM)
        parcel.writeInt(CALL)
        parcel.writeInt(INDOOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QueueInfo> = object : Parcelable.Creator<QueueInfo> {
            override fun createFromParcel(parcel: Parcel): QueueInfo {
                // Kotlin evaluates arguments left to right, so these reads follow the write order.
                // The flag read decides whether Time's three values are consumed before the
                // counts.
                return QueueInfo(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else Time.CREATOR.createFromParcel(parcel),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<QueueInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
