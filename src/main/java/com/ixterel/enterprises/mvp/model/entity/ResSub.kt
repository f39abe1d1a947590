/*
 * Holds the settings of one form field: what it shows, how it sorts, whether it can be queried,
 * its options and a list of child fields of the same type. The class is Parcelable. writeToParcel
 * writes the properties in one fixed order, and CREATOR reads them back in that same order.
 * Children are written and read recursively.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * CREATOR passes values to this constructor by position, so the order of the parameters here must
 * match the order in which they are read.
 */
data class ResSub(
    var id: String? = null,
    var customTable: String? = null,
    var fieldName: String? = null,
    var fieldDbName: String? = null,
    var fieldExplain: String? = null,
    var formSubmitType: String? = null,//主从表类型
    var fieldType: String? = null,//字段类型
    var ishow: Boolean = false,//是否显示
    var ihidden: Boolean = false,//是否隐藏
    var seq: Int? = 0,//排序序号
    var idefinedSort: Boolean = false,//是否自定义排序
    var sortMethod: String? = null,//自定义排序方式
    var isortField: Boolean = false,//是否是排序字段
    var options: List<Options>? = null,//字段可配置的选项
    var iallowQuery: Boolean = false,//是否允许作为查询条件
    var columnWidth: String? = null,//列宽
    var defaultValue: String? = null,//默认值
    var submitValue: String? = null,//提交的值
    var isChoice: Boolean = false,
    var childList: List<ResSub> = mutableListOf()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here must line up with the read in the same position in createFromParcel.
     * Booleans go out as the int 1 or 0 and are read back as "not 0".
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(customTable)
        parcel.writeString(fieldName)
        parcel.writeString(fieldDbName)
        parcel.writeString(fieldExplain)
        parcel.writeString(formSubmitType)
        parcel.writeString(fieldType)
        parcel.writeInt(if (ishow) 1 else 0)
        parcel.writeInt(if (ihidden) 1 else 0)
        // A nullable Int is written as a presence flag and then the value. For example, seq = 5
        // writes 1 and then 5, while null writes only 0, so the reader checks the flag before it
        // reads a value.
        if (seq == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(seq!!)
        }
        parcel.writeInt(if (idefinedSort) 1 else 0)
        parcel.writeString(sortMethod)
        parcel.writeInt(if (isortField) 1 else 0)
        if (options == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The local copy gives a non-null type for the size and loop that follow.
            val options = options!!
            parcel.writeInt(options.size)
            options.forEach { it.writeToParcel(parcel, flags) }

        }
        parcel.writeInt(if (iallowQuery) 1 else 0)
        parcel.writeString(columnWidth)
        parcel.writeString(defaultValue)
        parcel.writeString(submitValue)
        parcel.writeInt(if (isChoice) 1 else 0)
        // childList cannot be null, so no presence flag is written. Only the count is written,
        // followed by each child. An empty list writes just 0.
        val childList = childList
        parcel.writeInt(childList.size)
        childList.forEach { it.writeToParcel(parcel, flags) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResSub> {
            override fun createFromParcel(parcel: Parcel): ResSub {
                return ResSub(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    (if (parcel.readInt() == 0) null else parcel.readInt()),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    // options are written as a presence flag, a count and then each item
                    (if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        val list = ArrayList<Options>(size)
                        repeat(size) { list.add(Options.CREATOR.createFromParcel(parcel)) }
                        list
                    } else null),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0,
                    run {
                        // The count tells the reader how many nested records to read. Each record
                        // is rebuilt by calling createFromParcel recursively, so the depth of
                        // recursion follows how deeply the children nest.
                        val size = parcel.readInt()
                        val list = ArrayList<ResSub>(size)
                        repeat(size) { list.add(createFromParcel(parcel)) }
                        list
                    }
                )
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<ResSub?> {
                return arrayOfNulls(size)
            }
        }
    }
}
