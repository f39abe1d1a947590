/*
 * Shows a PDF stored on disk, located by a folder path and a file name taken from the launching
 * Intent. getBundleExtras fills both fields before initViewAndData builds the File. If the file is
 * absent, a toast is shown and the viewer stays empty; otherwise PDFView loads it. No presenter is
 * created.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.github.barteksc.pdfviewer.PDFView
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.IPresenter
import com.ixterel.enterprises.common.util.ToastUtil
import java.io.File

/**
 * PDF  预览
 */
class PreviewsActivity : BaseActivity<IPresenter>() {

    private  var filePath: String? = null
    private  var fileName: String? = null
    override fun getBundleExtras(extras: Bundle?) {
        // extras!! throws if the Intent has no extras, while missing keys just leave the fields
        // null.
        fileName = extras!!.getString("fileName")
        filePath = extras.getString("filePath")
    }

    override fun getLayoutId(): Int = R.layout.activity_previews

    override fun createPresenter(): IPresenter? = null

    override fun initClick() {

    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        // Sizes the placeholder frame to the status bar height, because translucent mode lets
        // content draw beneath the status bar.
        findViewById<FrameLayout>(R.id.fl_status_bar).layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            QMUIStatusBarHelper.getStatusbarHeight(mActivity)
        )
        findViewById<QMUITopBar>(R.id.top_bar).setTitle("预览")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(
            R.mipmap.ic_back_black,
            0
        )
            .setOnClickListener { finish() }
        val file = File(filePath,fileName)
        // Returning here leaves the page with only its title bar and an empty viewer.
        if (!file.exists()){
            ToastUtil.showLong("文件不存在，请先导出后再预览")
            return
        }
        findViewById<PDFView>(R.id.pdfView).fromFile(file)
                .load()
    }
}
