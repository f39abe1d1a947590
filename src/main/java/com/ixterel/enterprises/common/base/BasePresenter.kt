package com.ixterel.enterprises.common.base

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

open class BasePresenter<V : IView?> : IPresenter {
    /**
     * The view is held weakly so the presenter does not keep a destroyed screen alive.
     */
    private var weakReference: WeakReference<V>? = null
    var compositeDisposable: CompositeDisposable? = null
    init {
        compositeDisposable = CompositeDisposable()
    }
    override fun attachView(view: IView) {
        // This unchecked cast only fails later, when the view is used as V.
        weakReference = WeakReference(view as V)
    }
    fun getView(): V {
        // Throws NullPointerException before attachView, after detachView, or once the view has
        // been collected.
        return weakReference?.get()!!
    }

    /**
     * Disposables are tracked only if the observer adds them itself, as BaseObserver does in
     * onSubscribe.
     */
    fun <T> addSubscribe(observable: Observable<T>, observer: Observer<T>) {
        observable
            //在IO线程执行
            .subscribeOn(Schedulers.io())
            //主线程中执行
            .observeOn(AndroidSchedulers.mainThread())
            //观察者
            .subscribe(observer)
    }

    override fun detachView() {
        if (weakReference != null) {
            weakReference!!.clear()
        }
        if (compositeDisposable != null) {
            // Clearing disposes in-flight requests so callbacks never reach a detached view;
            // afterwards the presenter tracks nothing.
            compositeDisposable!!.clear()
        }
        weakReference = null
        compositeDisposable = null
    }


}
