/*
 * Template base for presenter-backed activities. onCreate runs a fixed order through the abstract
 * hooks: layout, extras, AppManager registration, presenter creation and attachment, then
 * initViewAndData and initClick. onDestroy undoes the attachment and the registration. IView's
 * string and loading-dialog calls share one QMUITipDialog.
 */
package com.ixterel.enterprises.common.base

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.util.LogUtil

/**
 * 基类
 */
abstract class BaseActivity<P : IPresenter?> : AppCompatActivity(), IView {

    var mPresenter: P? = null
    lateinit var mActivity: Activity

    var qmuiTipDialog: QMUITipDialog? = null

    lateinit var TAG: String

    abstract fun getLayoutId(): Int

    abstract fun getBundleExtras(extras: Bundle?)

    abstract fun createPresenter(): P?

    abstract fun initViewAndData()

    abstract fun initClick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TAG = this.javaClass.getSimpleName()
        LogUtil.e("currentActivity", TAG)
        // An instance that is not the task root but was started by a launcher MAIN intent is a
        // repeat launch over an existing task. It finishes at once and skips all setup, including
        // AppManager registration.
        if (!isTaskRoot()) {
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        // A layout id of 0 means no content view is set here.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }
        getBundleExtras(intent.extras)
        mActivity = this
        AppManager.addActivity(this)
        // The presenter is attached before initViewAndData, so subclass setup can already use it.
        mPresenter = createPresenter()
        mPresenter?.attachView(this)
        initViewAndData()
        initClick()
    }

    fun getPresenter(): P? {
        return mPresenter
    }

    override fun getStringXml(id: Int): String {
        return getString(id)
    }

    override fun showLoadingDialog(content: String, isCancel: Boolean) {
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing!!) {
            return
        }
        // Built on AppManager's top activity rather than on this one. While an earlier dialog is
        // showing, the call returns above, so the first dialog and its text stay.
        qmuiTipDialog = QMUITipDialog.Builder(AppManager.getTopActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(content)
                .create()
        qmuiTipDialog?.setCancelable(isCancel)
        qmuiTipDialog?.show()

    }

    override fun hideLoadingDialog() {
        if (qmuiTipDialog != null && qmuiTipDialog!!.isShowing) {
            qmuiTipDialog?.dismiss()
            qmuiTipDialog = null
        }

    }

    override fun onDestroy() {
        mPresenter?.detachView()
        AppManager.removeActivity(this)
        super.onDestroy()
    }


    internal fun initScan(): IntentFilter {
        //扫描广播过滤器
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.qs.getmassage")
        return intentFilter
    }
}
