/*
 * Presenter contract that a view attaches to and later detaches from.
 */
package com.ixterel.enterprises.common.base

interface IPresenter {
    fun attachView(view: IView)
    fun detachView()
}
