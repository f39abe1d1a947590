/*
 * Holds one form field's settings as a tree node for the node-based list adapter library, and
 * turns it into an Android Parcel and back. The secondary constructor reads values in exactly the
 * order writeToParcel writes them, so any field that is added, removed or moved must be changed in
 * both places. Nullable nested objects and lists are preceded by a 0/1 presence flag, and
 * collections by their size. Child fields are written and read recursively through the same
 * CREATOR. childNode hands childList to the adapter so that nested fields are shown beneath their
 * parent.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp

/**
 * The order of these parameters is the positional order the parcel constructor relies on. Booleans
 * default to false and childList to an empty list, so a node with no children still writes a size
 * of 0.
 */
data class FormSub(
    var id: String? = null,
    var assayExType: String? = null,
    var calculate: String? = null,
    var cgFormatGroupId: String? = null,
    var cgFormatResId: String? = null,
    var formatIds: String? = null,
    var cgValFormat: CgValFormat? = null,
    var cgValidate: CgValidate? = null,
    var columnWidth: String? = null,
    var customTable: String? = null,
    var defaultValue: String? = null,
    var fieldDbName: String? = null,
    var fieldExplain: String? = null,
    var field: String? = null,
    var fieldId: String? = null,
    var fieldName: String? = null,
    var fieldType: String? = null,
    var fontColor: String? = null,
    var fontSize: String? = null,
    var status: Boolean = false,
    var formSubmitType: String? = null,
    var iassayEx: String? = null,
    var searchType: String? = null,
    var idefinedSort: Boolean = false,
    var ifixed: String? = null,
    var ihidden: Boolean = false,
    var icheck: Boolean = false,
    var irequired: Boolean = false,
    var ishow: Boolean = false,
    var iallowAdvanceQuery: Boolean = false,
    var iallowQuery: Boolean = false,
    var itotal: Boolean = false,
    var iupdate: Boolean = false,
    var mapper: String? = null,
    var rows: String? = null,
    var seq: Int = 0,
    var sortMethod: String? = null,
    var tipsMessage: String? = null,
    var options: List<Options>? = null,
    var detailsUrl:String? = null,
    //多选
    var iChoice:Boolean = false,
    //是否有二次确认
    var isOnConfirmation:Boolean = false,
    //二次确认按钮id
    var confirmSubButs:MutableList<String>? = null,
    //二次确认详情
    var confirmDetail:Menu? = null,
    var calculateList :List<HashMap<String,Any>>? = null,

    var iHiddenDelete:Boolean = false,
    //提交的值
    var submitValue:String? = null,

    var childList: MutableList<FormSub> = mutableListOf()

) :BaseNode(), Parcelable, NodeFooterImp {

    // Kotlin evaluates arguments left to right, so each read consumes the parcel in the same
    // sequence that writeToParcel produced.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt().let {
            // A flag of 0 means cgValFormat was null when written and no body follows. Any other
            // value means the nested object's own fields come next.
            if (it == 0)null
            else CgValFormat.CREATOR.createFromParcel(parcel)
        },
        parcel.readInt().let {
            if (it == 0)null
            else CgValidate.CREATOR.createFromParcel(parcel)
        },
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
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt()==0)null
        else mutableListOf<Options>().apply {
            // This size is the count written after the presence flag. For example, flag 1 followed
            // by 3 means three Options bodies follow back to back.
            val size = parcel.readInt()
            for (i in 0 until size){
                add(Options.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.createStringArrayList(),
        parcel.readInt().let {
            if (it == 0)null
            else Menu.CREATOR.createFromParcel(parcel)
        },
        if (parcel.readInt()==0)null
        else mutableListOf<HashMap<String,Any>>().apply {
            val size = parcel.readInt()
            for (i in 0 until size){
                add(hashMapOf<String,Any>().apply {
                    val size1 = parcel.readInt()
                    for (i in 0 until size1){
                        // Each entry is a key string followed by a typed value, and readValue
                        // needs a class loader to rebuild non-primitive values. The !! checks mean
                        // a map written with a null key or a null value throws
                        // NullPointerException when read.
                        put(parcel.readString()!!,parcel.readValue(FormSub::class.java.classLoader)!!)
                    }
                })
            }
        },
        parcel.readInt() != 0,
        parcel.readString(),
        mutableListOf<FormSub>().apply {
            // childList carries no presence flag. Size 0 is read back as an empty list, and each
            // child is rebuilt by recursion through CREATOR.
            val size = parcel.readInt()
            for (i in 0 until size){
                add(CREATOR.createFromParcel(parcel))
            }
        }

    )

    // Fields are written in declaration order. Booleans become the ints 1 or 0 because the reader
    // turns them back with != 0.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(assayExType)
        parcel.writeString(calculate)
        parcel.writeString(cgFormatGroupId)
        parcel.writeString(cgFormatResId)
        parcel.writeString(formatIds)
        // Writes 0 for null, or 1 followed by the object's own fields, to match the flag check in
        // the reading constructor.
        cgValFormat.let {
            if (it == null)parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                it.writeToParcel(parcel,flags)
            }

         }
        cgValidate.let {
            if (it == null)parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                it.writeToParcel(parcel,flags)
            }

        }
        parcel.writeString(columnWidth)
        parcel.writeString(customTable)
        parcel.writeString(defaultValue)
        parcel.writeString(fieldDbName)
        parcel.writeString(fieldExplain)
        parcel.writeString(field)
        parcel.writeString(fieldId)
        parcel.writeString(fieldName)
        parcel.writeString(fieldType)
        parcel.writeString(fontColor)
        parcel.writeString(fontSize)
        parcel.writeInt(if (status)1 else 0)
        parcel.writeString(formSubmitType)
        parcel.writeString(iassayEx)
        parcel.writeString(searchType)
        parcel.writeInt(if (idefinedSort)1 else 0)
        parcel.writeString(ifixed)
        parcel.writeInt(if (ihidden)1 else 0)
        parcel.writeInt(if (icheck)1 else 0)
        parcel.writeInt(if (irequired)1 else 0)
        parcel.writeInt(if (ishow)1 else 0)
        parcel.writeInt(if (iallowAdvanceQuery)1 else 0)
        parcel.writeInt(if (iallowQuery)1 else 0)
        parcel.writeInt(if (itotal)1 else 0)
        parcel.writeInt(if (iupdate)1 else 0)
        parcel.writeString(mapper)
        parcel.writeString(rows)
        parcel.writeInt(seq)
        parcel.writeString(sortMethod)
        parcel.writeString(tipsMessage)
        // Written as flag, then size, then each item. For example, two options give 1, 2, body,
        // body, and null gives only 0.
        if (options == null){
            parcel.writeInt(0)
        }else{
            parcel.writeInt(1)
            parcel.writeInt(options!!.size)
            options!!.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(detailsUrl)
        parcel.writeInt(if (iChoice)1 else 0)
        parcel.writeInt(if (isOnConfirmation)1 else 0)
        // writeStringList handles a null list itself, and createStringArrayList on the reading
        // side returns null for it, so no separate flag is written here.
        parcel.writeStringList(confirmSubButs)
        confirmDetail.let {
            if (it == null)parcel.writeInt(0)
            else{
                parcel.writeInt(1)
                it.writeToParcel(parcel, flags)
            }

        }
        // For example, one map {"a"=1, "b"="x"} is written as 1 (present), 1 (list size), 2
        // (entries), "a", 1, "b", "x". writeValue tags each value with its type, which lets
        // readValue restore it.
        if (calculateList == null)parcel.writeInt(0)
        else{
            parcel.writeInt(1)
            parcel.writeInt(calculateList!!.size)
            for (i in calculateList!!){
                parcel.writeInt(i.size)
                for ((key,value) in i.entries){
                    parcel.writeString(key)
                    parcel.writeValue(value)
                }
            }
        }
        parcel.writeInt(if (iHiddenDelete)1 else 0)
        parcel.writeString(submitValue)
        // No presence flag is written because childList is non-nullable. The reader depends on the
        // size coming first.
        parcel.writeInt(childList.size)
        childList.forEach {
            it.writeToParcel(parcel,flags)
        }

    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    // The name CREATOR lets the Android framework find the factory on the class. The reading
    // constructor also calls it recursively for children.
    companion object CREATOR : Parcelable.Creator<FormSub> {
        override fun createFromParcel(parcel: Parcel): FormSub {
            return FormSub(parcel)
        }

        override fun newArray(size: Int): Array<FormSub?> {
            return arrayOfNulls(size)
        }
    }

    // Returns a fresh copy of childList on every access, so adding to or removing from the
    // returned list leaves childList unchanged. Edit childList itself to change the tree.
    override val childNode: MutableList<BaseNode>?
        get() = childList.toMutableList<BaseNode>()

    // Null means no footer node is placed after this node's children.
    override val footerNode: BaseNode?
        get() = null
}
