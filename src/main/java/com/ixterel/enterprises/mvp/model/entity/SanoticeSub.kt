package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 订单明细行。quaniltyAdjust is the adjusted quantity the user enters; the rows are posted back
 * as they are, so id tells the server which row each one is.
 */
data class SanoticeSub(
    var id: String? = null,
    var notoCode: String? = null, //订单编号
    var invCode: String? = null, //物料编码
    var invName: String? = null, //物料名称
    var quantity: Double = 0.0, //数量
    var quaniltyAdjust: Double = 0.0 //调整数量
) : Parcelable {

    /**
     * Parcel is positional: the writes keep the constructor order that createFromParcel reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(notoCode)
        parcel.writeString(invCode)
        parcel.writeString(invName)
        parcel.writeDouble(quantity)
        parcel.writeDouble(quaniltyAdjust)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SanoticeSub> = object : Parcelable.Creator<SanoticeSub> {
            override fun createFromParcel(parcel: Parcel): SanoticeSub {
                return SanoticeSub(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readDouble()
                )
            }

            override fun newArray(size: Int): Array<SanoticeSub?> {
                return arrayOfNulls(size)
            }
        }
    }
}
