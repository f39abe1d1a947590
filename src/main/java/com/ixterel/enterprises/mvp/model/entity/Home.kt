/*
 * A titled group whose optional HomeNodes list supplies its BaseNode children; it parcels the
 * title, the flag, then the list behind a presence marker and size.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.node.BaseNode

data class Home(
    var title: String? = null, // 标题
    var morelist: Boolean = false,
    var homeNodes: MutableList<HomeNodes>? = null // 二级菜单列表
) : BaseNode(), Parcelable {
    /**
     * toMutableList builds a new list on each access, so edits to the returned list leave
     * homeNodes unchanged.
     */
    override val childNode: MutableList<BaseNode>?
        get() = homeNodes?.toMutableList<BaseNode>()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(if (morelist) 1 else 0)
        val nodes = homeNodes
        // null list is written as a 0 marker, otherwise 1, the size and each node
        if (nodes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // For title "A", morelist true and two nodes, the stream is "A", 1, 1, 2, then both
            // nodes in list order.
            parcel.writeInt(nodes.size)
            for (node in nodes) {
                node.writeToParcel(parcel, flags)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives Home the static CREATOR field that Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<Home> {
        override fun createFromParcel(parcel: Parcel): Home {
            val title = parcel.readString()
            val morelist = parcel.readInt() != 0
            val nodes: MutableList<HomeNodes>?
            if (parcel.readInt() == 0) {
                nodes = null
            } else {
                val size = parcel.readInt()
                nodes = ArrayList(size)
                for (i in 0 until size) {
                    // Each node must consume exactly what its writeToParcel wrote, or every later
                    // read is misaligned.
                    nodes.add(HomeNodes.CREATOR.createFromParcel(parcel))
                }
            }
            return Home(title, morelist, nodes)
        }

        override fun newArray(size: Int): Array<Home?> {
            return arrayOfNulls(size)
        }
    }
}
