/*
 * Holds one weighing registration as sixteen nullable string fields and lets Android pass it
 * between components through a Parcel. writeToParcel and CREATOR.createFromParcel work as a pair:
 * each field's position in one must match its position in the other. Adding or reordering a
 * property therefore means changing the constructor order, the write sequence and the read count
 * together.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class DBRegistration(
        var id: String? = null,//主键id， 标识一个登记
        var orderCode: String? = null,//单据编号
        var inventoryName: String? = null,//存货分类名称
        var invId: String? = null,//物料清单id
        var invCode: String? = null,//物料清单编码
        var invName: String? = null,//物料清单名称
        var model: String? = null,//车首号
        var weightDate: String? = null,//上磅日期
        var deCompanyName: String? = null,//发货单位
        var reCompanyName: String? = null,//收货单位
        var grossWeight: String? = null,//毛重
        var suttleWeight: String? = null,//净重
        var tareWeight: String? = null,//皮重
        var carNo: String? = null,//车牌号
        var consignerCompanyName: String? = null,//委托单位名称
        var recipientCompanyName: String? = null//收货单位名称
) : Parcelable {
    /**
     * Named CREATOR so the Android framework finds it when it rebuilds a DBRegistration from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<DBRegistration> {
        override fun createFromParcel(parcel: Parcel): DBRegistration {
            // Each readString call takes the next string in write order and passes it by position
            // to the constructor, so the first read becomes id and the sixteenth becomes
            // recipientCompanyName. A field written as null comes back as null.
            return DBRegistration(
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
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<DBRegistration?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(orderCode)
        out.writeString(inventoryName)
        out.writeString(invId)
        out.writeString(invCode)
        out.writeString(invName)
        out.writeString(model)
        out.writeString(weightDate)
        out.writeString(deCompanyName)
        out.writeString(reCompanyName)
        out.writeString(grossWeight)
        out.writeString(suttleWeight)
        out.writeString(tareWeight)
        out.writeString(carNo)
        out.writeString(consignerCompanyName)
        out.writeString(recipientCompanyName)
    }
}
