/*
 * Template base for presenter-backed fragments. onCreateView inflates getLayoutId() without
 * attaching it to the container. onViewCreated then creates and attaches the presenter before
 * calling initViewAndData and initClick. The presenter is detached in onDestroyView, so it follows
 * the view's lifecycle and is created again when the view is recreated.
 */
package com.ixterel.enterprises.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

/**
 * 基类
 */
abstract class BaseFragment<P : IPresenter?> : Fragment(), IView {

    var mPresenter: P? = null

    var qmuiTipDialog: QMUITipDialog? = null

    lateinit var TAG:String

    abstract fun getLayoutId(): Int

    abstract fun createPresenter(): P?

    abstract fun initViewAndData()

    abstract fun initClick()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // For 0 this falls back to Fragment's default, which returns no view here, so
        // onViewCreated and the setup in it do not run.
        return if (getLayoutId() != 0) {
            inflater.inflate(getLayoutId(), container, false)
        } else super.onCreateView(inflater, container, savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TAG = this.javaClass.getSimpleName()
        mPresenter = createPresenter()
        mPresenter?.attachView(this)
        initViewAndData()
        initClick()
    }


    override fun getStringXml(id: Int): String {
        return getString(id)
    }


    override fun showLoadingDialog(content: String,isCancel:Boolean) {
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing!!) {
            return
        }
        qmuiTipDialog = QMUITipDialog.Builder(activity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(content)
                .create()
        qmuiTipDialog?.setCancelable(isCancel)
        qmuiTipDialog?.show()

    }


    /**
     * The reference is kept after dismiss; showLoadingDialog builds a new dialog only because its
     * isShowing check is then false.
     */
    override fun hideLoadingDialog() {
        if (qmuiTipDialog != null && qmuiTipDialog!!.isShowing) {
            qmuiTipDialog?.dismiss()
        }

    }

    override fun onDestroyView() {
        mPresenter?.detachView()
        super.onDestroyView()
    }
}
