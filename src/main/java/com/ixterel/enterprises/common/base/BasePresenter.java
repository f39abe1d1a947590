package com.ixterel.enterprises.common.base;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

/**
 * Java, so that Kotlin presenters can read the view and the disposables both as properties
 * (view, compositeDisposable) and through their getters (getView(), getCompositeDisposable()).
 */
public class BasePresenter<V extends IView> implements IPresenter {
    /**
     * The view is held weakly so the presenter does not keep a destroyed screen alive.
     */
    private WeakReference<V> weakReference = null;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    public void setCompositeDisposable(CompositeDisposable compositeDisposable) {
        this.compositeDisposable = compositeDisposable;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attachView(IView view) {
        // This unchecked cast only fails later, when the view is used as V.
        weakReference = new WeakReference<>((V) view);
        // attached again after detachView (a dialog shown again): track its requests afresh
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    public V getView() {
        // Throws NullPointerException before attachView, after detachView, or once the view has
        // been collected.
        V view = weakReference == null ? null : weakReference.get();
        if (view == null) {
            throw new NullPointerException();
        }
        return view;
    }

    /**
     * Disposables are tracked only if the observer adds them itself, as BaseObserver does in
     * onSubscribe.
     */
    public <T> void addSubscribe(Observable<T> observable, Observer<T> observer) {
        observable
            //在IO线程执行
            .subscribeOn(Schedulers.io())
            //主线程中执行
            .observeOn(AndroidSchedulers.mainThread())
            //观察者
            .subscribe(observer);
    }

    @Override
    public void detachView() {
        if (weakReference != null) {
            weakReference.clear();
        }
        if (compositeDisposable != null) {
            // Clearing disposes in-flight requests so callbacks never reach a detached view;
            // afterwards the presenter tracks nothing until attachView runs again.
            compositeDisposable.clear();
        }
        weakReference = null;
        compositeDisposable = null;
    }
}
