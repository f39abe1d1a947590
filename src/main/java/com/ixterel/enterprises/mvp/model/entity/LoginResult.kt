package com.ixterel.enterprises.mvp.model.entity

/**
 * Not Parcelable. expires_in is 0 when absent, and the strings are null.
 */
data class LoginResult(
    var access_token : String ?= null, //用户系统秘钥
    var token_type : String ?= null,
    var refresh_token : String ?= null, //刷新秘钥
    var msg :String ?= null,
    var expires_in : Long =0L,   //过期时间
    var handsetCode : String ?= null
)
