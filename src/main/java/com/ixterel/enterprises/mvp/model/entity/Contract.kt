/*
 * Contract is a parcelable record of one contract line: codes, the customer, the material and the
 * quantities, all held as nullable strings, the quantities included. writeToParcel writes the
 * eleven fields in constructor order, and createFromParcel passes eleven readString results to the
 * constructor by position. Adding or moving a field in only one of these three places would shift
 * every later value.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Contract(
    /**
     * 合同代码
     */
    var VBELN : String ?=null,
    /**
     * 合同项目
     */
    var POSNR  : String ?=null,
    /**
     * 合同号
     */
    var BSTKD : String ?=null,
    /**
     * 客户代码
     */
    var KUNNR : String ?=null,
    /**
     * 客户名称
     */
    var NAME1 : String ?=null,
    /**
     * 物资代码
     */
    var MATNR : String ?=null,
    /**
     * 物资描述
     */
    var ARKTX : String ?=null,
    /**
     * 合同数量
     */
    var ZHTSL : String ?=null,
    /**
     * 已经到货量
     */
    var ZDDSL : String ?=null,
    var ZFHSL : String ?=null,
    /**
     * 未提货量
     */
    var ZWFHWL : String ?=null
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(VBELN)
        parcel.writeString(POSNR)
        parcel.writeString(BSTKD)
        parcel.writeString(KUNNR)
        parcel.writeString(NAME1)
        parcel.writeString(MATNR)
        parcel.writeString(ARKTX)
        parcel.writeString(ZHTSL)
        parcel.writeString(ZDDSL)
        parcel.writeString(ZFHSL)
        parcel.writeString(ZWFHWL)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Contract> {
        override fun createFromParcel(parcel: Parcel): Contract {
            // Arguments are positional, so the n-th readString fills the n-th constructor
            // parameter, and a null written by writeString comes back as null.
            return Contract(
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
                parcel.readString()
            )
        }

        /**
         * Returns an all-null array of the requested size for Parcel code to fill.
         */
        override fun newArray(size: Int): Array<Contract?> {
            return arrayOfNulls(size)
        }
    }
}
