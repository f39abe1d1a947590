/*
 * Pairs one nullable main record of type MT with a nullable, mutable list of sub-records of type
 * ST.
 */
package com.ixterel.enterprises.mvp.model.entity

import android.os.Parcelable

data class BasePrimaryTable<MT : Parcelable, ST : Parcelable>(
    var mm_pu_weigh: MT? = null,
    var mm_pu_weigh_sub: MutableList<ST>? = null
)
