/*
 * A search condition for queries: either one comparison of a key, operator and value, or a group
 * of nested conditions joined by a connective. It is carried between Android components as a
 * Parcelable. writeToParcel writes the fields in a fixed order and recurses into nested
 * conditions, and createFromParcel must read them back in exactly that order.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 搜索
 */
data class Search(
    /**conj连接词 */
    var conj:String? = null,
    var search:List<Search>? = null,
    var key:String? = null,
    /**op 运算符 */
    var op:String? = null,
    /**val 值 */
    var `val`:String? = null,
    /**keyId 搜索的key，用户key和name对应显示，搜索用keyId */
    var keyId:String? = null,
    /**搜索字符串对应的label,在搜索框显示 */
    var label: String? = null) : Parcelable {

    constructor(conj: String? , search: List<Search>?):this(conj, search, null , null, null, null,null)
    constructor(key: String? , op: String?, `val`: String?):this(null, null, key , op, `val`, null,null)
    constructor(key: String? , op: String?, `val`: String?, keyId: String?):this(null, null, key , op, `val`, keyId,null)
    constructor(conj: String? , key: String?, op: String?, `val`: String?, keyId: String?):this(conj, null, key , op, `val`, keyId,null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(conj)
        // A 0 flag marks a null list. An empty list still writes 1 and then size 0, so it reads
        // back as an empty list, not null.
        if (search == null){
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)//标记非空
            search!!.run {
                parcel.writeInt(size) //写入list的长度，以便读出时遍历
                for (item in this)
                    // Children are written inline with no class name, so the reader rebuilds each
                    // one through CREATOR; two children give 1, 2, then two field blocks.
                    item.writeToParcel(parcel, flags) //用Parcelable接口，前提是item是Parcelable的子类
            }
        }
        parcel.writeString(key)
        parcel.writeString(op)
        parcel.writeString(`val`)
        parcel.writeString(keyId)
        parcel.writeString(label)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Search> {
        override fun createFromParcel(parcel: Parcel): Search {
            return Search(
                parcel.readString(),
                if (parcel.readInt() == 0) null else arrayListOf<Search>().apply {
                    // The range end is read once, giving the child count written after the flag.
                    for (i in 0 until parcel.readInt()){
                        add(CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<Search?> {
            return arrayOfNulls(size)
        }
    }
}
