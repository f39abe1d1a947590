/*
 * Carries one Template's string fields and nested lists of FormSub, McFlag, Menu and ResSub
 * entries between Android components by writing itself into a Parcel and rebuilding itself from
 * one. A Parcel holds no field names, so writeToParcel writes the fields in declaration order and
 * the Parcel constructor reads them back in that same order. CREATOR hands that constructor to the
 * framework. Changing a field's position or encoding on only one side makes every later field read
 * from the wrong bytes.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor on the JVM.
 * The generated equals, hashCode and copy cover all of these fields, including the mutable lists.
 */
data class Template(
    var id: String? = null,
    var cgCustomTypeId: String? = null,
    var cgCustomTypeName: String? = null,
    var cgFormatGroupId: String? = null,
    var cgFormatParamId: String? = null,
    var formId: String? = null,
    var formSubList: MutableList<FormSub>? = null,
    var formatName: String? = null,
    var formatStyle: String? = null,
    var formatType: String? = null,
    var groupInfoListMap: String? = null,
    var groupList: MutableList<String>? = null,
    var groupListMap: String? = null,
    var listSubList: MutableList<FormSub>? = null,
    var mcFlag: MutableList<McFlag>? = null,
    var menuList: MutableList<Menu>? = null,
    var paramList: MutableList<FormSub>? = null,
    var resMethod: String? = null,
    var resSubList: MutableList<ResSub>? = null,
    var resUrl: String? = null,
    var tabList: MutableList<Menu>? = null,
    var treeResMethod: String? = null,
    var treeResUrl: String? = null,
    var iskip: Boolean = false,
    var valueResourceSubId: String? = null,
    var valueResourceSubName: String? = null,
    var viewResourceSubId: String? = null,
    var viewResourceSubName: String? = null
) : Parcelable {

    // Lists are stored as a presence flag, then the size, then the items without per-item markers
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) null else MutableList(source.readInt()) { FormSub.CREATOR.createFromParcel(source) },
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.createStringArrayList(),
            source.readString(),
            if (source.readInt() == 0) null else MutableList(source.readInt()) { FormSub.CREATOR.createFromParcel(source) },
            if (source.readInt() == 0) null else MutableList(source.readInt()) { McFlag.CREATOR.createFromParcel(source) },
            if (source.readInt() == 0) null else MutableList(source.readInt()) { Menu.CREATOR.createFromParcel(source) },
            if (source.readInt() == 0) null else MutableList(source.readInt()) { FormSub.CREATOR.createFromParcel(source) },
            source.readString(),
            if (source.readInt() == 0) null else MutableList(source.readInt()) { ResSub.CREATOR.createFromParcel(source) },
            source.readString(),
            if (source.readInt() == 0) null else MutableList(source.readInt()) { Menu.CREATOR.createFromParcel(source) },
            source.readString(),
            source.readString(),
            source.readInt() != 0,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Runs with dest as the receiver. The writes below follow the exact order the Parcel
     * constructor reads, so a new field needs a matching read at the same position there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(cgCustomTypeId)
        writeString(cgCustomTypeName)
        writeString(cgFormatGroupId)
        writeString(cgFormatParamId)
        writeString(formId)
        // The property is a var, so it is copied into a local; this lets the null check smart-cast
        // it and reads the property only once.
        val formSubList = this@Template.formSubList
        if (formSubList == null) {
            writeInt(0)
        } else {
            // With two items this writes 1, then 2, then each item's own fields. An empty list
            // writes 1 and 0 and reads back as an empty list. A null list writes only 0 and reads
            // back as null.
            writeInt(1)
            writeInt(formSubList.size)
            // Item bytes follow the size directly, and the reader calls FormSub.CREATOR exactly
            // size times, so each element class must read back exactly what it writes.
            for (sub in formSubList) sub.writeToParcel(this, flags)
        }
        writeString(formatName)
        writeString(formatStyle)
        writeString(formatType)
        writeString(groupInfoListMap)
        // writeStringList encodes null by itself and createStringArrayList decodes it, so this
        // list has no separate presence flag.
        writeStringList(groupList)
        writeString(groupListMap)
        val listSubList = this@Template.listSubList
        if (listSubList == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(listSubList.size)
            for (sub in listSubList) sub.writeToParcel(this, flags)
        }

        val mcFlag = this@Template.mcFlag
        if (mcFlag == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(mcFlag.size)
            for (flag in mcFlag) flag.writeToParcel(this, flags)
        }

        val menuList = this@Template.menuList
        if (menuList == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(menuList.size)
            for (menu in menuList) menu.writeToParcel(this, flags)
        }

        val paramList = this@Template.paramList
        if (paramList == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(paramList.size)
            for (sub in paramList) sub.writeToParcel(this, flags)
        }
        writeString(resMethod)
        val resSubList = this@Template.resSubList
        if (resSubList == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(resSubList.size)
            for (sub in resSubList) sub.writeToParcel(this, flags)
        }
        writeString(resUrl)
        val tabList = this@Template.tabList
        if (tabList == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(tabList.size)
            for (menu in tabList) menu.writeToParcel(this, flags)
        }
        writeString(treeResMethod)
        writeString(treeResUrl)
        // Stored as an int, 1 for true and 0 for false; the reader treats any nonzero value as
        // true.
        writeInt((if (iskip) 1 else 0))
        writeString(valueResourceSubId)
        writeString(valueResourceSubName)
        writeString(viewResourceSubId)
        writeString(viewResourceSubName)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Template> = object : Parcelable.Creator<Template> {
            override fun createFromParcel(source: Parcel): Template  = Template(source)
            // Supplies a null-filled array of the requested size when an array of Template is
            // unparcelled.
            override fun newArray(size: Int): Array<Template?> = arrayOfNulls(size)
        }
    }

}
