/*
 * Keeps the signed-in user's access token usable by either logging in again with the stored
 * credentials when it is near expiry, or exchanging the refresh token for new tokens. Both paths
 * read the user from UserManager, call the API on the io scheduler, handle the result on the main
 * thread, save the updated user back through upDateUser and report to the caller's
 * RefreshTokenCallback. The network subscription is added to the caller's CompositeDisposable, so
 * disposing it drops the pending result.
 */
package com.ixterel.enterprises.mvp.model.api;

import com.alipay.mobile.common.logging.util.Base64;
import com.ixterel.enterprises.common.base.BaseObserver;
import com.ixterel.enterprises.common.manager.UserManager;
import com.ixterel.enterprises.mvp.model.entity.LoginResult;
import com.ixterel.enterprises.mvp.model.entity.User;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import rxhttp.wrapper.utils.GsonUtil;

/**
 * 刷新token
 */
public class RefreshToken {

    public static void checkAndRefresh(CompositeDisposable mCompositeDisposable, RefreshTokenCallback callback){
        //获取当前用户
        User user = UserManager.Companion.getInstance().getUser();
        long seconds;
        //判断expires_in是否为0
        if (user.getExpires_in() != 0) {
            //获取两次访问之间距離时间seconds
            seconds = System.currentTimeMillis() / 1000 - user.getTokenFirstTime();
            //如果距离时间超出了有效时间
            if (seconds > (user.getExpires_in() - 15)) {

                Map<String, String> maps = new HashMap<>();
                maps.put("username", user.getUserCode());
                try {
                    // If the encoding throws, the map is sent without a password entry.
                    maps.put("password", java.net.URLEncoder.encode(user.getUserPwd(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                maps.put("grant_type", "password");

                Map<String, String> params = new HashMap<>();
                Random random = new Random();
                int start = random.nextInt(89) + 10;
                char end = (char) (random.nextInt(27) + 'a');
                // The value is the random two-digit number, its length digit, a single character
                // drawn from the 27 codes starting at 'a', and then the Base64 of the JSON
                // credentials map.
                String u = String.valueOf(start) + String.valueOf(start).length() + end + Base64.encode(GsonUtil.toJson(maps).toString().getBytes());
                params.put("u", u);
                params.put("id", user.getUserCode());
                Api.Companion.getInstance().create(ApiService.class).login(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<LoginResult>(mCompositeDisposable){
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // keep the new token and its start time, as the login does
                                user.setTokenFirstTime(System.currentTimeMillis() / 1000);
                                user.setAccess_token(loginResult.getAccess_token());
                                user.setToken_type(loginResult.getToken_type());
                                user.setRefresh_token(loginResult.getRefresh_token());
                                user.setExpires_in(loginResult.getExpires_in());
                                UserManager.Companion.getInstance().upDateUser(user);
                                callback.success();
                            }

                            @Override
                            public void onError(String msg) {
                                callback.fail(msg);
                            }
                        });
            } else {
                callback.success();
            }
        } else {
            callback.success();
        }
    }

    /**
     * 刷新token
     */
    public static void refreshToken(CompositeDisposable mCompositeDisposable, RefreshTokenCallback callback){
        // Only the access token, refresh token and token type are replaced on success. expires_in
        // and the token start time keep their old values, so checkAndRefresh still measures age
        // from the earlier login.
        String refresh_token = UserManager.Companion.getInstance().getUser().getRefresh_token();
        Map<String, Object> param = new HashMap<>();
        param.put("refresh_token",refresh_token);
        param.put("grant_type","refresh_token");
        Api.Companion.getInstance().create(ApiService.class).refreshToken(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LoginResult>(mCompositeDisposable) {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        User user = UserManager.Companion.getInstance().getUser();
                        user.setAccess_token(loginResult.getAccess_token());
                        user.setRefresh_token(loginResult.getRefresh_token());
                        user.setToken_type(loginResult.getToken_type());
                        UserManager.Companion.getInstance().upDateUser(user);
                        callback.success();
                    }

                    @Override
                    public void onError(String msg) {
                        callback.fail(msg);
                    }
                });
    }

    public interface RefreshTokenCallback{
        void success();
        void fail(String msg);
    }
}
