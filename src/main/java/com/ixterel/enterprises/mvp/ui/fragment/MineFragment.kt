/*
 * Shows the signed-in user's account page: a status-bar spacer, the app version, a storage size
 * delivered by the presenter through showStorageSpace, and the user code, organisation name and
 * handset code read from UserManager. Click handlers open the company, password and font-size
 * screens, register this device's ANDROID_ID with the server, log out by storing a blank User, and
 * open a document picker aimed at the public download folder. The stored user is force-unwrapped
 * throughout, so every one of these paths assumes someone is logged in.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.Settings
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.rxLifeScope
import com.qmuiteam.qmui.util.QMUIPackageHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.ixterel.enterprises.R
import com.ixterel.enterprises.app.MineApp
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.manager.AppManager
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.MineContract
import com.ixterel.enterprises.mvp.model.entity.User
import com.ixterel.enterprises.mvp.presenter.MinePresenter
import com.ixterel.enterprises.mvp.ui.activity.FontSizeActivity
import com.ixterel.enterprises.mvp.ui.activity.ForgetPwdActivity
import com.ixterel.enterprises.mvp.ui.activity.LoginActivity
import com.ixterel.enterprises.mvp.ui.activity.SwitchCompanyActivity
import java.io.File
import kotlinx.android.synthetic.main.fragment_mine.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class MineFragment : BaseFragment<MinePresenter>(), MineContract.IMineView {
    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun initViewAndData() {
        // Gives the top spacer exactly the status-bar height for the host activity, so the page
        // content starts below the system bar.
        fl_status_bar.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, QMUIStatusBarHelper.getStatusbarHeight(activity))
        // Prefixes the version name with "V", e.g. a version name of 1.2.0 is shown as V1.2.0.
        tv_current_version.text = "V${QMUIPackageHelper.getAppVersion(activity)}"
        // showStorageSpace is the view callback that puts the resulting size text on screen.
        mPresenter?.getStorageSpace()
    }

    /**
     * The user fields are read here rather than once at setup, so a change to the stored user made
     * while this fragment was hidden shows up when it resumes.
     */
    override fun onResume() {
        super.onResume()
        tv_user_info.text = UserManager.getInstance().user!!.userCode
        tv_user_phone.text = UserManager.getInstance().user!!.currentOrgName
        // A null or empty handset code shows the not-registered label; otherwise the code itself
        // is shown.
        if (UserManager.getInstance().user!!.handsetCode.isNullOrEmpty()) {
            tv_registe_code.text = "未注册"

        } else {
            tv_registe_code.text = UserManager.getInstance().user!!.handsetCode
        }

    }

    override fun initClick() {
        rl_switch_company.setOnClickListener {
            startActivity(Intent(requireActivity(), SwitchCompanyActivity::class.java))
        }
        rl_change_pwd.setOnClickListener {
            startActivity(Intent(requireActivity(), ForgetPwdActivity::class.java))
        }
        rl_font_size.setOnClickListener {
            startActivity(Intent(requireActivity(), FontSizeActivity::class.java))
        }
        rl_Handheld_register.setOnClickListener {
            // Registration runs only while no handset code is stored; otherwise a toast says the
            // device is already bound.
            if (UserManager.getInstance().user!!.handsetCode.isNullOrEmpty()) {
                // The four lambdas are the body, the error handler, the start hook and the finally
                // hook, so the loading dialog appears before the request and is hidden after both
                // success and failure.
                rxLifeScope.launch({
                    var uniCode =
                        Settings.Secure.getString(MineApp.context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    // BaseResponseParser unwraps the response body into the handset code string;
                    // await suspends until it arrives and throws on failure, which sends control
                    // to the error lambda instead of the lines below.
                    var handsetCode = RxBaseHttp.postJson("/api/material/sys-handset/registHandset")
                        .addHeader("login_type", "APP")
                        .add("uniCode", uniCode)
                        .toParser<String>(object : BaseResponseParser<String>() {})
                        .await()
                    ToastUtil.showShort("注册成功")
                    // Both the view and the stored user are updated, so the next click and the
                    // next onResume see the device as registered.
                    tv_registe_code.text =handsetCode
                    val user = UserManager.getInstance().user
                    user!!.handsetCode = handsetCode
                    UserManager.getInstance().upDateUser(user)
                }, {
                    ToastUtil.showShort(it.getMsg())
                }, {
                    showLoadingDialog(
                        getStringXml(R.string.loading),
                        false
                    )
                }, {
                    hideLoadingDialog()
                })
            }else{
                ToastUtil.showShort("已绑定该设备！")
            }
        }

        btn_sign_out.setOnClickListener {
            QMUIDialog.MessageDialogBuilder(requireActivity())
                .setTitle("提示")
                .setMessage("确认退出当前用户登录？")
                .addAction("取消") { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(0, "确定", 0) { dialog, index ->
                    dialog.dismiss()

                    // Logging out replaces the stored user with a blank User, so later reads find
                    // no handset code or user code.
                    UserManager.getInstance().upDateUser(User())

                    // Starts the login screen first and only then asks AppManager to finish
                    // activities, passing LoginActivity.
                    startActivity(Intent(requireActivity(), LoginActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    })

                    AppManager.getInstance()?.finishApartActivity(LoginActivity::class.java)
                }
                .create(R.style.QMUI_Dialog).show()
        }

        rl_file_down.setOnClickListener {
            // The picker is opened only when the public download folder exists; otherwise the
            // click does nothing.
            val folder: File = File(Environment.getExternalStoragePublicDirectory("download").toString())
            if (folder.exists()) {
                val intent: Intent = Intent(Intent.ACTION_OPEN_DOCUMENT)

                var outputFileUri: Uri
                // On API 24 and above the folder is shared as a content URI from FileProvider;
                // older versions use a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    outputFileUri = FileProvider.getUriForFile(
                        //获取文件uri，符合Android 7.0通过contentProvider应用间共享文件的规范；其中第二个参数对应在AndroidManifest中定义的provider authorities属性值
                        requireActivity(),
                        "com.ixterel.enterprises.fileProvider",
                        folder
                    );
                } else {
                    outputFileUri = Uri.fromFile(folder);
                }
                intent.setData(outputFileUri)
                intent.setType("*/*")
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, outputFileUri)
                startActivityForResult(intent, 200)
            }
        }
    }

    override fun createPresenter(): MinePresenter = MinePresenter()

    /**
     * Shows the size string exactly as the presenter formats it.
     */
    override fun showStorageSpace(size: String) {
        tv_storage_space.text = size
    }
}
