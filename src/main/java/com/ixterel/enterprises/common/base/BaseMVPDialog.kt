/*
 * Base dialog: onCreate sets the layout, TAG and presenter, attaches the dialog to the presenter,
 * then runs initViewAndData; every dismiss detaches the presenter.
 */
package com.ixterel.enterprises.common.base

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

abstract class BaseMVPDialog<P : IPresenter?>(activity: Activity, themeResId: Int) :
    Dialog(activity, themeResId), IView {
    var mPresenter: P? = null
    lateinit var TAG: String
    abstract fun getLayoutId(): Int
    abstract fun createPresenter(): P

    /**
     * Both loading-dialog calls from IView do nothing in this dialog.
     */
    override fun showLoadingDialog(content: String, isCancel: Boolean) {}
    override fun hideLoadingDialog() {}
    abstract fun initViewAndData()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }
        TAG = this.javaClass.simpleName
        // The presenter is created before initViewAndData, so that hook can already use
        // mPresenter.
        mPresenter = createPresenter()
        mPresenter?.attachView(this)
        initViewAndData()
    }

    override fun getStringXml(id: Int): String {
        return context.getString(id)
    }

    /**
     * Runs on every show, after onCreate on the first: a dialog shown again after a dismiss gets
     * its presenter attached again.
     */
    override fun onStart() {
        super.onStart()
        mPresenter?.attachView(this)
    }

    override fun dismiss() {
        // The presenter is detached after the base dismiss, and only if createPresenter returned
        // one.
        super.dismiss()
        if (mPresenter != null) {
            mPresenter!!.detachView()
        }
    }
}
