/*
 * Wraps one optional footer string as a leaf node for the BaseNode tree adapter, parcelled as that
 * single string.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.node.BaseNode

data class Footer(
    var footer: String? = null
) : BaseNode(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(footer)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returning null marks this node as having no children, so it has nothing to expand.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Footer> = object : Parcelable.Creator<Footer> {
            override fun createFromParcel(parcel: Parcel): Footer {
                return Footer(parcel.readString())
            }

            override fun newArray(size: Int): Array<Footer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
