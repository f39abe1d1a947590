/*
 * Shows an update prompt with the version number and remark, downloads the APK when the user taps
 * update, and then opens the system installer. The file path is set in onCreate. The file and
 * isSuccess fields are written by the download callbacks and read by the update button, which
 * either starts a download or installs an already downloaded file. Download callbacks hop to the
 * UI thread before touching views. downloadAgain swaps the progress area back to the buttons with
 * a new label.
 */
package com.ixterel.enterprises.mvp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.FileProvider
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.download.DownloadCallBack
import com.ixterel.enterprises.common.download.FileDownloader
import com.ixterel.enterprises.common.manager.FileManager
import com.ixterel.enterprises.mvp.model.entity.VersionInfo
import java.io.File
import me.jessyan.retrofiturlmanager.RetrofitUrlManager

class VersionUpdateDialog(private var activity: Activity, private var versionInfo: VersionInfo)
    : Dialog(activity, R.style.custom_dialog){

    /**
     * Set in onCreate and used as the download directory.
     */
    private var filePath:String? = null
    private var file:File? = null//下载完成 文件
    /**
     * Set true only in onSuccess. Together with a non-null file, it makes the update button
     * install instead of downloading again.
     */
    private var isSuccess:Boolean = false//是否下载成功

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_info)
        filePath = FileManager.getDownloadPath()
    }

    override fun show() {
        // On the first call, super.show() runs onCreate, so the layout and filePath exist before
        // the lookups below.
        super.show()
        findViewById<QMUILinearLayout>(R.id.ll_root).radius = context.resources.getDimensionPixelSize(R.dimen.dp_10)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back cannot close the dialog. Only btn_not dismisses it, and only an imust of "0"
        // reveals that button.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_content).movementMethod = ScrollingMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_version_num).text = "V${versionInfo.appCode}"
        findViewById<TextView>(R.id.tv_content).text = versionInfo.remark
        // A missing imust is written back onto versionInfo as "1", so only an explicit "0" makes
        // the update optional.
        if (versionInfo.imust.isNullOrEmpty()) versionInfo.imust = "1"
        if (versionInfo.imust == "0"){//取消显示
            findViewById<Button>(R.id.btn_not).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.btn_update).setOnClickListener {
            if(isSuccess && (file != null)){//安装
                startActivity()
            }else{
                // The progress area replaces the buttons until a callback calls downloadAgain.
                isSuccess = false
                findViewById<LinearLayout>(R.id.ll_start_update).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.GONE
                download()
            }
        }

        findViewById<Button>(R.id.btn_not).setOnClickListener {
            dismiss()
        }
    }

    private fun download() {
        // The base domain registered as "baseURL" is concatenated directly, so it must end with a
        // slash. For id 7 the path ends in api/sys-app/download/7.
        val url = "${RetrofitUrlManager.getInstance().fetchDomain("baseURL")}api/sys-app/download/${versionInfo.id}"
        val fileName = activity.getString(R.string.app_name) + ".apk"
        FileDownloader.downloadFile(url, filePath, fileName, object : DownloadCallBack {
            // progress is shown as a percentage, so 45 displays 45% in the label.
            override fun onProgress(progress: Int, total: Long) {
                activity.runOnUiThread {
                    findViewById<ProgressBar>(R.id.progressbar).progress = progress
                    findViewById<TextView>(R.id.tv_progress_num).text = "下载中  (${progress}%)  ..."
                }
            }

            override fun onSuccess(f: File) {
                activity.runOnUiThread {
                    // file is stored before startActivity because that call reads it. The button
                    // is then relabeled so the installer can be reopened.
                    file = f
                    startActivity()
                    isSuccess = true
                    downloadAgain("立即安装")
                }
            }

            override fun onError(e: Exception?) {
                activity.runOnUiThread {
                    // With isSuccess false, the next tap starts a fresh download.
                    isSuccess = false
                    downloadAgain("重新下载")
                }
            }
        })
    }

    /**
     * Resets the bar to 0, restores the bottom buttons, and relabels update with the given text.
     */
    fun downloadAgain(text:String){
        findViewById<ProgressBar>(R.id.progressbar).progress = 0
        findViewById<LinearLayout>(R.id.ll_start_update).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_bottom_button).visibility = View.VISIBLE
        findViewById<Button>(R.id.btn_update).text = text
    }

    private fun startActivity(){
        val intent = Intent(Intent.ACTION_VIEW)
        //由于没有在Activity环境下启动Activity,设置下面的标签
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT >= 24) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件,即apk包的file类
            val uri = FileProvider.getUriForFile(context, "com.ixterel.enterprises.fileProvider", file!!)
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
        }
        context.startActivity(intent)
    }

}
