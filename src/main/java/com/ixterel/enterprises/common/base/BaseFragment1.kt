/*
 * Base fragment: onCreateView inflates the layout the subclass names by id, then onViewCreated
 * sets TAG and runs initViewAndData and then initClick, so the view exists before either hook
 * runs. It also keeps one loading tip dialog, which showLoadingDialog builds and hideLoadingDialog
 * dismisses.
 */
package com.ixterel.enterprises.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseFragment1 : Fragment() {
    /**
     * 设置页面布局
     */
    abstract fun getLayoutId(): Int
    /**
     * 初始化View和数据
     */
    abstract fun initViewAndData()
    /**
     * 初始化点击事件
     */
    abstract fun initClick()
    /**
     * Set in onViewCreated to the runtime class's simple name; reading it any earlier throws,
     * because it is lateinit.
     */
    lateinit var TAG:String
    var qmuiTipDialog: QMUITipDialog? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A layout id of 0 means the subclass has no layout, so the Fragment default is returned
        // instead.
        return if (getLayoutId() != 0) {
            inflater.inflate(getLayoutId(), container, false)
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TAG=this.javaClass.simpleName

        //初始化控件，设置数据

        initViewAndData()

        //设置监听器
        initClick()
    }

    /**
     * 获取控件字符串
     */
    fun getStringXml(id: Int): String {
        return getString(id)
    }

    /**
     * 显示加载动画
     *
     * @param content  提示内容
     * @param isCancel 是否可以取消
     */
    fun showLoadingDialog(content: String, isCancel: Boolean) {
        // A dialog that is already showing is kept as it is, so repeated calls neither stack
        // dialogs nor change its text or cancel setting.
        if (qmuiTipDialog != null && qmuiTipDialog!!.isShowing) {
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
     * 隐藏数据加载动画
     */
    fun hideLoadingDialog() {
        if (qmuiTipDialog != null && qmuiTipDialog!!.isShowing) {
            qmuiTipDialog?.dismiss()
        }
    }
}
