/*
 * Adds the shared headers to each OkHttp request that passes through it. It copies the request
 * into a builder, sets the headers and hands the rebuilt request down the chain.
 */
package com.ixterel.enterprises.mvp.model.api;

import android.text.TextUtils;

import com.ixterel.enterprises.common.manager.UserManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Retrofit 请求的公共请求头：与 RxHttp 的公共参数相同，
 * 有token时加 Authorization: Bearer token，并加 device-type: Android。
 */
public class BaseRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String token = UserManager.Companion.getInstance().getUser().getAccess_token();
        // TextUtils.isEmpty is true for both null and "", so a missing token sends no
        // Authorization header.
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", "Bearer " + token);
        }
        builder.header("device-type", "Android");
        return chain.proceed(builder.build());
    }
}
