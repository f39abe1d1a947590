package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 卸货/补量车辆信息
 */
data class Discharge(
    var id: String? = null,
    var plateNumber: String? = null, //车牌号
    var invName: String? = null, //物料名称
    var tareWeigh: String? = null, //皮重
    var grossWeigh: String? = null, //毛重
    var deWareName: String? = null,
    var outerCallStart: String? = null, //叫号时间
    var reComapanyName: String? = null, //收货单位
    var driverName: String? = null, //司机姓名
    var mobile: String? = null //司机电话
) : Parcelable {

    /**
     * Parcel is positional: the writes keep the constructor order that createFromParcel reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(plateNumber)
        parcel.writeString(invName)
        parcel.writeString(tareWeigh)
        parcel.writeString(grossWeigh)
        parcel.writeString(deWareName)
        parcel.writeString(outerCallStart)
        parcel.writeString(reComapanyName)
        parcel.writeString(driverName)
        parcel.writeString(mobile)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Discharge> = object : Parcelable.Creator<Discharge> {
            override fun createFromParcel(parcel: Parcel): Discharge {
                return Discharge(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<Discharge?> {
                return arrayOfNulls(size)
            }
        }
    }
}
