/*
 * Adds two helpers: a short toast of any value's toString, and a click handler that passes only
 * the first click in each time window.
 */
package com.ixterel.enterprises.common.util

import android.content.Context
import android.view.View
import android.widget.Toast

import com.jakewharton.rxbinding2.view.RxView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**--------------扩展函数--------------*/

//Toast内容扩展
fun <T> T.toast(context: Context) {
    Toast.makeText(context, this.toString(), Toast.LENGTH_SHORT).show()
}

//短时间防快速点击扩展
fun View.click(time: Int = 2, click: (View) -> Unit) {
    // throttleFirst passes one click, then drops clicks for time seconds, so with the default 2,
    // repeat taps within two seconds are ignored.
    RxView.clicks(this).throttleFirst(time.toLong(), TimeUnit.SECONDS)
        .subscribe(object :
            Observer<Any> {
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(value: Any) {
                click(this@click)
            }

            // Errors are ignored, and the Disposable from onSubscribe is not kept.
            override fun onError(e: Throwable) {}
        })
}
