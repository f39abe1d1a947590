/*
 * A menu node that can be passed through an Android Parcel and holds its own child nodes, so one
 * object can carry a whole menu tree. writeToParcel writes the fields in constructor order, and
 * CREATOR.createFromParcel reads them back positionally into the constructor. Any added, removed
 * or reordered field must change both sides together, or every later value is read into the wrong
 * slot.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable

data class Menu(
    var id: String? = null,
    var appPath: String? = null,
    var urlPath: String? = null,
    var buttonCode: String? = null,
    var buttonUrls: String? = null,
    var children: List<Menu>? = null,
    var component: String? = null,
    var createDate: String? = null,
    var createUserId: String? = null,
    var icon: String? = null,
    var ideleted: Int = 0,
    var keepAlive: String? = null,
    var menuFlag: String? = null,
    var menuType: String? = null,
    var menuCode: String? = null,
    var menuTypeExplain: String? = null,
    var parentId: String? = null,
    var sort: Int = 0,
    var title: String? = null,
    var treeCode: String? = null,
    var updateDate: String? = null,
    var updateUserId: String? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(appPath)
        parcel.writeString(urlPath)
        parcel.writeString(buttonCode)
        parcel.writeString(buttonUrls)
        // A null list writes only flag 0, while an empty list writes 1 and then 0 and reads back
        // as an empty list, so the two stay distinct. Two children, for example, write 1, 2 and
        // then the first child's fields followed by the second's.
        if (children == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(children!!.size)
            for (i in children!!) {
                // Each child is written inline with no class header, so the reader must call
                // createFromParcel directly, and it recurses to whatever depth the tree has.
                i.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(component)
        parcel.writeString(createDate)
        parcel.writeString(createUserId)
        parcel.writeString(icon)
        parcel.writeInt(ideleted)
        parcel.writeString(keepAlive)
        parcel.writeString(menuFlag)
        parcel.writeString(menuType)
        parcel.writeString(menuCode)
        parcel.writeString(menuTypeExplain)
        parcel.writeString(parentId)
        parcel.writeInt(sort)
        parcel.writeString(title)
        parcel.writeString(treeCode)
        parcel.writeString(updateDate)
        parcel.writeString(updateUserId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Menu> {
        override fun createFromParcel(parcel: Parcel): Menu {
            return with(parcel){
                // Kotlin evaluates arguments left to right, so these reads happen in write order;
                // MutableList reads the count first, then builds each child in turn.
                Menu(
                    readString(),readString(),readString(),readString(),readString(),
                    // presence flag, then element count followed by the children
                    if (readInt() == 0) null else MutableList(readInt()) { CREATOR.createFromParcel(this) },
                    readString(),readString(),readString(),readString(),
                    readInt(),readString(),readString(),readString(),readString(),
                    readString(),readString(),readInt(),readString(),readString(),readString(),readString()
                )
            }

        }

        override fun newArray(size: Int): Array<Menu?> {
            return arrayOfNulls(size)
        }
    }
}
