/*
 * Base for activities without a presenter. onCreate does the same repeat-launch check, layout,
 * extras and AppManager registration as BaseActivity, then calls initViewAndData, switches the
 * status bar to light mode and calls initClick. It keeps its own private loading dialog tied to
 * this activity, and onDestroy removes the activity from AppManager.
 */
package com.ixterel.enterprises.common.base

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ixterel.enterprises.common.manager.AppManager

/**
 * 基类
 */
abstract class BaseActivity1 :AppCompatActivity() {

    lateinit var mActivity:AppCompatActivity

    private var qmuiTipDialog: QMUITipDialog? = null

    lateinit var TAG: String

    abstract fun getLayoutId(): Int

    abstract fun getBundleExtras(extras: Bundle?)

    abstract fun initViewAndData()

    abstract fun initClick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TAG = this.javaClass.getSimpleName()
        if (!isTaskRoot()) {
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }

        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }
        getBundleExtras(intent.extras)
        mActivity = this
        AppManager.addActivity(this)
        initViewAndData()
        // Runs after initViewAndData, so it overrides any status bar mode a subclass set there.
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        initClick()
    }

    /**
     * Lays the content out behind the status bar with stable insets, makes the status bar
     * transparent with color 0, and keeps it in light mode.
     */
    fun setFullScreen() {
        var flag: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.decorView.systemUiVisibility = flag or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        QMUIStatusBarHelper.translucent(this, 0)
        QMUIStatusBarHelper.setStatusBarLightMode(this)
    }

    fun getStringXml(id: Int): String {
        return getString(id)
    }

    fun showLoadingDialog(content: String,isCancel:Boolean) {
        if (qmuiTipDialog != null && qmuiTipDialog?.isShowing!!) {
            return
        }
        // Unlike in BaseActivity, the dialog is built on this activity, not on the top one.
        qmuiTipDialog = QMUITipDialog.Builder(mActivity)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(content)
                .create()
        qmuiTipDialog?.setCancelable(isCancel)
        qmuiTipDialog?.show()

    }



    fun hideLoadingDialog() {
        if (qmuiTipDialog != null && qmuiTipDialog!!.isShowing) {
            qmuiTipDialog?.dismiss()
            qmuiTipDialog = null
        }

    }


    override fun onDestroy() {
        AppManager.removeActivity(this)
        super.onDestroy()
    }

}
