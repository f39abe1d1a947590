package com.ixterel.enterprises.mvp.model.entity

/**
 * 卸货/补量车辆信息: the same vehicle record as the loading list's Fixed, under the name the
 * unloading and supplement screens use.
 */
typealias Discharge = Fixed
