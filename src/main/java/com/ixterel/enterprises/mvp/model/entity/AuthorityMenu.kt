/*
 * Holds one node of a tree of authority menu entries: twenty nullable string fields, an optional
 * list of nested child nodes and four display flags. It acts as a section item for a list adapter,
 * where iTitle marks header rows. Instances pass between Android components through a Parcel.
 * writeToParcel writes the strings, then the children, then the flags, and createFromParcel reads
 * them back in exactly that order, so any added or reordered field must change both methods
 * together.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.SectionEntity

data class AuthorityMenu(
    var id: String? = null,
    var title: String? = null,
    var appIcon: String? = null,
    var urlPath: String? = null,
    var appPath: String? = null,
    var parentId: String? = null,
    var icon: String? = null,
    var component: String? = null,
    var sort: String? = null,
    var keepAlive: String? = null,
    var menuType: String? = null,
    var menuCode: String? = null,
    var menuFlag: String? = null,
    var buttonCode: String? = null,
    var buttonUrls: String? = null,
    var ideleted: String? = null,
    var createDate: String? = null,
    var updateDate: String? = null,
    var createUserId: String? = null,
    var updateUserId: String? = null,
    var children: MutableList<AuthorityMenu>? = null,
    var iTitle: Boolean = false,//区分是不是分组头部
    var iusual: Boolean = false,//是不是常用应用
    var isAddVisibility: Boolean = false,//是不是显示添加按钮
    var isAdd: Boolean = true//是让添加按钮还是删除按钮
) : Parcelable, SectionEntity {
    /**
     * The adapter treats items whose iTitle is true as section headers and all others as ordinary
     * rows.
     */
    override val isHeader: Boolean
        get() = iTitle

    /**
     * Android looks up this companion by the name CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<AuthorityMenu> {
        override fun createFromParcel(parcel: Parcel): AuthorityMenu {
            // Arguments are positional: the twenty readString calls fill id through updateUserId
            // in declaration order, matching the writes in writeToParcel.
            return AuthorityMenu(
                parcel.readString(),
               parcel. readString(),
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
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                // presence flag, then size and each child
                if (parcel.readInt() == 0) {
                    // A 0 flag restores null rather than an empty list, so null and empty children
                    // stay distinct after a round trip.
                    null
                } else {
                    val size = parcel.readInt()
                    ArrayList<AuthorityMenu>(size).apply {
                        // Each child is read recursively and consumes its whole subtree before the
                        // next sibling is read. For size 2, the first child's strings, children
                        // and flags are read before the second child's.
                        repeat(size) { add(createFromParcel(parcel)) }
                    }
                },
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AuthorityMenu?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(appIcon)
        parcel.writeString(urlPath)
        parcel.writeString(appPath)
        parcel.writeString(parentId)
        parcel.writeString(icon)
        parcel.writeString(component)
        parcel.writeString(sort)
        parcel.writeString(keepAlive)
        parcel.writeString(menuType)
        parcel.writeString(menuCode)
        parcel.writeString(menuFlag)
        parcel.writeString(buttonCode)
        parcel.writeString(buttonUrls)
        parcel.writeString(ideleted)
        parcel.writeString(createDate)
        parcel.writeString(updateDate)
        parcel.writeString(createUserId)
        parcel.writeString(updateUserId)
        // The value is copied into a local so it can be smart-cast, since children is a mutable
        // var.
        val children = this.children
        if (children == null) {
            parcel.writeInt(0)
        } else {
            // An empty list writes 1 then 0, so the reader rebuilds an empty ArrayList.
            parcel.writeInt(1)
            parcel.writeInt(children.size)
            for (menu in children) {
                // Each child is written inline in depth-first order with the same flags.
                menu.writeToParcel(parcel, flags)
            }
        }
        // Flags are written as 1 or 0 and read back with != 0 in this same order.
        parcel.writeInt(if (iTitle) 1 else 0)
        parcel.writeInt(if (iusual) 1 else 0)
        parcel.writeInt(if (isAddVisibility) 1 else 0)
        parcel.writeInt(if (isAdd) 1 else 0)
    }

}
