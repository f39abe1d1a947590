/*
 * Lets the user pick a text size on a slider, previews it on three sample texts, and offers to
 * save it and restart the app. The slider position maps to a scale kept in fontSizeScale; isChange
 * records whether it differs from the position restored from SpUtil. The top bar's back button and
 * the hardware back key both open showRestartAppDialog when it does.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent

import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.IPresenter
import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.util.DensityUtils
import com.ixterel.enterprises.common.util.SpUtil

import kotlinx.android.synthetic.main.activity_font_size.*

/**
 * @Description: 字体大小设置
 */
class FontSizeActivity : BaseActivity<IPresenter>() {

    /**是否切换过字体，true 切换了；false 未切换*/
    private var isChange = false
    /** 记录默认选择字体大小位置 */
    private var defaultPos = 1
    // Set on every slider change and saved only on confirming the restart; isChange is only true
    // after a slider change, so 0f is never saved.
    private var fontSizeScale = 0f

    override fun createPresenter(): IPresenter? = null

    override fun getLayoutId(): Int = R.layout.activity_font_size

    override fun getBundleExtras(extras: Bundle?) {

    }

    override fun initViewAndData() {
        // 透明状态栏
        QMUIStatusBarHelper.translucent(mActivity)
        // 状态栏图标管够为黑色
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle("字体大小")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            // 切换过字体大小
            if (isChange) {
                showRestartAppDialog()
            } else {
                finish()
            }
        }
    }

    override fun initClick() {
        fsv_font_size.setChangeCallbackListener { position ->
            val size = resources.getDimensionPixelSize(R.dimen.sp_stander).toFloat()
            // Each step adds about 0.0714: position 0 gives 0.92857, 1 gives 1.0, 2 gives 1.07143.
            // The preview size is this scale times the standard dimension in sp, truncated to an
            // Int.
            fontSizeScale = (0.92857 + position * 0.07143).toFloat()
            changeTextSize((fontSizeScale * DensityUtils.px2sp(this, size)).toInt())
            isChange = position != defaultPos
        }

        // 获取上次设置的字体大小
        val fontSize = SpUtil.get("sp_font_size", 0f)
        // A stored scale above 0.5 becomes a position, e.g. 1.07143 gives 0.14343 / 0.071 ≈ 2.02,
        // truncated to 2; with nothing stored, 0f keeps position 1.
        if (fontSize as Float > 0.5) {
            defaultPos = ((fontSize - 0.928) / 0.071).toInt()
        }
        fsv_font_size.setDefaultPosition(defaultPos)

    }

    private fun showRestartAppDialog() {
        QMUIDialog.MessageDialogBuilder(mActivity)
                .setTitle("提示")
                .setMessage("新的字体大小需要重启" + getString(R.string.app_name) + "才能生效")
                .addAction("取消") { dialog, _ -> dialog.dismiss() }
                .addAction(0, "确定", 0) { _, _ ->
                    SpUtil.put("sp_font_size", fontSizeScale)
                    // 重启APP
                    val intent = packageManager.getLaunchIntentForPackage(application.packageName)!!
                    // Confirming saves the scale, relaunches the app's launch activity in a fresh
                    // task, finishes the tracked activities and kills this process.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                    AppManager.getInstance()?.finishAllActivity()
                    android.os.Process.killProcess(android.os.Process.myPid())
                }
                .create(R.style.QMUI_Dialog).show()
    }

    private fun changeTextSize(size: Int) {
        tv_font_size1.textSize = size.toFloat()
        tv_font_size2.textSize = size.toFloat()
        tv_font_size3.textSize = size.toFloat()
    }

    /**
     * 修改系统设置引起的app自身的字体大小改变
     */
    override fun getResources(): Resources {
        // Each call forces fontScale back to 1.0, so sp_stander and the sp previews ignore the
        // system font size setting.
        val resources = super.getResources()
        val configuration = resources.configuration
        configuration.fontScale = 1.0f
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return resources
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && isChange) {
            showRestartAppDialog()
            // With an unsaved change, back opens the dialog instead of calling super, so the page
            // stays open; cancelling leaves isChange set, so the next back shows it again.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
