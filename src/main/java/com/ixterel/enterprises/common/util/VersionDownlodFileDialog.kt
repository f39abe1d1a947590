/*
 * Shows a non-cancelable prompt that downloads a PDF named after weighNo into the public download
 * folder and displays its progress. onCreate prepares the folder path, and show wires the buttons.
 * The update button starts download, whose callbacks update the progress views, dismiss on
 * success, or restore a retry state through downloadAgain on error. The callbacks hop to the UI
 * thread through the activity before touching any view, so they may be called from any thread.
 */
package com.ixterel.enterprises.common.util

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Environment
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.download.*
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.io.File

/**
 * 简述: 下载提示框
 *
 */
class VersionDownlodFileDialog(

        private val activity: AppCompatActivity,
        private val url: String?, private val weighNo: String?) : Dialog(activity, R.style.custom_dialog) {

    private var isSuccess: Boolean = false//是否下载成功

    /**
     * Set in onCreate; download reads it as the target folder.
     */
    private var filePath: String? = null

    private var file: File? = null

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_down_info)
        // The folder is created through FileUtil.createFolder, which makes a single level, before
        // its path is stored.
        FileUtil.createFolder(Environment.getExternalStoragePublicDirectory("download").toString())
        filePath = Environment.getExternalStoragePublicDirectory("download").toString()
    }

    override fun show() {
        super.show()
        // Views are looked up only after super.show(), because a Dialog runs onCreate and inflates
        // dialog_down_info during its first show.
        findViewById<QMUILinearLayout>(R.id.ll_root)
                .run {
                    radius = context.resources.getDimensionPixelSize(R.dimen.dp_10)
                }
        // A transparent window background lets the rounded corners of ll_root show through.
        window?.setBackgroundDrawable(ColorDrawable(0))
        // Back presses and outside taps cannot close the dialog, so its buttons are the only way
        // out.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        val btnUpdate = findViewById<Button>(R.id.btn_update)
        btnUpdate.setOnClickListener {
            // A null URL, or one OkHttp cannot parse, stops here with a toast before any view
            // changes.
            if (url == null || url.toHttpUrlOrNull() == null) {
                ToastUtil.showLong("请检查您的网络环境是否正确，连接是否正确！")
                return@setOnClickListener
            }
            isSuccess = false
            // Swaps the button row for the progress row while the download runs.
            findViewById<LinearLayout>(R.id.ll_start_update).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.GONE
            download(url)
        }
        val btnNo = findViewById<Button>(R.id.btn_not)
        btnNo.setOnClickListener { dismiss() }
    }

    /**
     * 下载文件
     *
     * @param url
     */
    private fun download(url: String?) {
        FileDownloader.downloadFile(
                    url, filePath, "${weighNo}.pdf", (2000 * 1000).toLong(),
                    object : DownloadCallBack {

                        // progress is written straight into the ProgressBar and the label, so it
                        // is treated as a percentage.
                        override fun onProgress(progress: Int, total: Long) {
                            activity.runOnUiThread {
                                findViewById<ProgressBar>(R.id.progressbar).progress = progress
                                findViewById<TextView>(R.id.tv_progress_num).text =
                                        "下载中  ($progress%)  ..."
                            }
                        }

                        // On success the dialog keeps the returned file, shows a toast and closes.
                        override fun onSuccess(f: File) {
                            activity.runOnUiThread {
                                file = f
                                ToastUtil.showLong("下载完成")
                                dismiss()
                            }
                        }

                        override fun onError(e: Exception?) {
                            activity.runOnUiThread {
                                isSuccess = false
                                // An error returns the dialog to its button state, with the update
                                // button relabelled for a retry.
                                downloadAgain("重新下载")
                            }
                        }
                    })
    }

    /**
     * 恢复为可重新下载的状态
     *
     * @param text
     */
    fun downloadAgain(text: String) {
        // Resets progress to 0 and hides the cancel button, so after a failure only the retry
        // button remains; because the dialog is not cancelable, the user can only retry.
        findViewById<ProgressBar>(R.id.progressbar).progress = 0
        findViewById<LinearLayout>(R.id.ll_start_update).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_not).visibility = View.GONE
        val btnUpdate = findViewById<Button>(R.id.btn_update)
        btnUpdate.text = text
    }
}
