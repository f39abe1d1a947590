/*
 * RxJava observer that turns each emitted value and each failure into one of two subclass
 * callbacks: onSuccess with the value, or onError with a message text. onSubscribe adds the
 * subscription to the given CompositeDisposable, if there is one, so its owner can dispose it.
 * onNext checks the success markers of BaseResult and LoginResult. onError(Throwable) maps HTTP
 * codes and exception types to messages. For a 401 with an empty body or an invalid token, it
 * opens the login screen instead of reporting an error.
 */
package com.ixterel.enterprises.common.base

import android.content.Intent
import android.net.ParseException
import android.text.TextUtils

import com.google.gson.JsonParseException
import com.ixterel.enterprises.app.MineApp
import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.LoginResult
import com.ixterel.enterprises.mvp.ui.activity.LoginActivity

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException

import org.json.JSONException

import retrofit2.HttpException

abstract class BaseObserver<T>(private  val compositeDisposable: CompositeDisposable?) : Observer<T> {
    private var code: String? = null
    private var name: String? = null
    override fun onSubscribe(d: Disposable) {
        if (compositeDisposable != null) {
            compositeDisposable.add(d)
        }
    }

    override fun onNext(t: T) {
        // A BaseResult goes to onSuccess only when its success flag is set; otherwise its msg goes
        // to onError, or a fixed fallback text when msg is null or empty.
        if (t is BaseResult<*>) {
            if (t.success) {
                onSuccess(t)
            } else {
                val message = t.msg
                if(message.isNullOrEmpty()){
                    onError("服务器返回错误，请联系管理员")
                }else{
                    onError(message)
                }
            }
        }else if(t is LoginResult){
            if(!TextUtils.isEmpty(t.access_token)){
                onSuccess(t)
            }else{
                onError(t.msg)
            }
        }else {
            onSuccess(t)
        }
    }

    /**
     * Overloads the Observer's onError(Throwable); this one receives the text to show to the user.
     */
    abstract fun onError(msg: String)
    abstract fun onSuccess(t: T)
    override fun onError(e: Throwable) {
        if (e is Exception) {
            if (e is HttpException) {
                when (e.code()) {
                    401 -> {
                        // The error body is read into errMsg once, because an OkHttp response body
                        // can be consumed only a single time; every later check reuses errMsg.
                        var errMsg: String? = null
                        //获取服务器返回的错误信息
                        if (e.response() != null && e.response()!!
                                .errorBody() != null
                        ) {
                            errMsg = e.response()!!.errorBody()!!.string()
                        }
                        // An empty body and a body containing "Invalid access token" both open
                        // LoginActivity and return without calling onError. Two exact JSON bodies
                        // map to short texts, and any other body goes to onError as it is.
                        if (errMsg.isNullOrEmpty()) {
                            ToastUtil.showLong("未授权，请重新登录")
                            //跳转到登录页面
                            val intent = Intent(MineApp.context, LoginActivity::class.java)
                            // NEW_TASK is required because the activity is started from the
                            // application context, not from an activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            MineApp.context.startActivity(intent)
                            //弹出除登录页面之外的所有页面
                            AppManager.getInstance()?.finishApartActivity(LoginActivity::class.java)
                            return
                        } else if (errMsg.contains("Invalid access token")) {
                            ToastUtil.showLong("登录信息失效，请重新登录")
                            //跳转到登录页面
                            val intent = Intent(MineApp.context, LoginActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            MineApp.context.startActivity(intent)
                            //弹出除登录页面之外的所有页面
                            AppManager.getInstance()?.finishApartActivity(LoginActivity::class.java)
                            return
                        } else if (errMsg.equals("{\"code\":\"-1\",\"msg\":\"当前用户不存在\",\"data\":null,\"success\":false}")) {
                            onError("当前用户不存在")
                        } else if (errMsg.equals("{\"code\":\"-1\",\"msg\":\"用户名或密码错误\",\"data\":null,\"success\":false}")) {
                            onError("用户名或密码错误")
                        } else {
                            onError(errMsg)
                        }
                    }
                    403 -> onError("访问被拒绝")
                    404 -> onError("请求错误，未找到该资源")
                    405 -> onError("请求方法未允许")
                    // For 400, only the exact wrong-credentials JSON body gets its own text; any
                    // other body, or no body, gives the generic bad-request text.
                    400 -> {
                        var errMsg: String? = null
                        //获取服务器返回的错误信息
                        val errorBody = e.response()?.errorBody()
                        if (errorBody != null) {
                            errMsg = errorBody.string()
                        }
                        if (errMsg == "{\"code\":\"-1\",\"msg\":\"用户名或密码错误\",\"data\":null,\"success\":false}") {
                            onError("用户名或密码错误")
                        } else {
                            onError("错误请求")
                        }
                    }
                    408 -> onError("请求超时")
                    500 -> onError("服务器异常")
                    501 -> onError("网络未实现")
                    502 -> onError("网络错误")
                    503 -> onError("服务不可用")
                    504 -> onError("网络连接超时")
                    // A code not listed here, such as 429, falls to the else branch with the
                    // generic connection-error text.
                    505 -> onError("不支持该请求")
                    else -> onError("连接错误")
                }
            } else if (e is JsonParseException || e is ParseException || e is JSONException) {
                onError("解析错误")
            } else if (e is SocketException) {
                // SocketTimeoutException extends InterruptedIOException, not SocketException, so
                // the timeout branch below can still be reached.
                onError("网络连接错误，请重试")
            } else if (e is SocketTimeoutException) {
                onError("连接超时")
            } else if (e is UnknownHostException || e is UnknownServiceException) {
                onError("网络错误，请切换网络重试")
            } else if (e is NumberFormatException) {
                onError("数字格式化异常")
            } else {
                onError("未知错误")
            }
        } else {
            //到这里表示是Error
            onError("未知错误")
        }
    }

    /**
     * Completion needs no handling here; results arrive only through onNext.
     */
    override fun onComplete() {}
}
