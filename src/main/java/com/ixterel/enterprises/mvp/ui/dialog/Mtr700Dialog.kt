/*
 * Shows a form that cannot be cancelled by back press or outside touch. It holds the mtr address,
 * user and password stored on the current user, and writes edited values back through UserManager.
 * The fields are filled and the buttons wired in show, after onCreate has set the content view.
 * Confirming closes the dialog and checks that all three fields are non-empty, showing the empty
 * field's hint as a toast. It then saves the values to the user and calls
 * onSelectedListener.onSelected with null.
 */
package com.ixterel.enterprises.mvp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.EditText

import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.ui.callback.OnSelectedListener

class Mtr700Dialog(
    context: Context,
    private val onSelectedListener: OnSelectedListener<Any?>
) : Dialog(context, R.style.custom_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mtr700)
    }

    override fun show() {
        super.show()
        findViewById<QMUILinearLayout>(R.id.ll_root).radius =
            context.resources.getDimensionPixelSize(R.dimen.dp_10)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back press and outside touches no longer close the dialog; only the two buttons do.
        setCancelable(false)

        findViewById<QMUIRoundButton>(R.id.btn_cancel).setChangeAlphaWhenPress(true)
        findViewById<QMUIRoundButton>(R.id.btn_check).setChangeAlphaWhenPress(true)

        // Fills the fields from the stored user so the form shows the current settings.
        val user = UserManager.getInstance().user
        findViewById<EditText>(R.id.et_address).setText(user.mtr_ip)
        findViewById<EditText>(R.id.et_user).setText(user.mtr_user)
        findViewById<EditText>(R.id.et_pwd).setText(user.mtr_pwd)

        findViewById<QMUIRoundButton>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<QMUIRoundButton>(R.id.btn_check).setOnClickListener {
            // Dismissal comes first, so every path below, including a failed check, ends with the
            // dialog closed.
            dismiss()
            val address = findViewById<EditText>(R.id.et_address).text.toString()
            val userName = findViewById<EditText>(R.id.et_user).text.toString()
            val pwd = findViewById<EditText>(R.id.et_pwd).text.toString()
            // Checks run in field order and stop at the first empty field, using that field's hint
            // as the message.
            if (address.isEmpty()) {
                ToastUtil.showShort(findViewById<EditText>(R.id.et_address).hint.toString())
                return@setOnClickListener
            }
            if (userName.isEmpty()) {
                ToastUtil.showShort(findViewById<EditText>(R.id.et_user).hint.toString())
                return@setOnClickListener
            }
            if (pwd.isEmpty()) {
                ToastUtil.showShort(findViewById<EditText>(R.id.et_pwd).hint.toString())
                return@setOnClickListener
            }

            // 更新地址
            val user = UserManager.getInstance().user
            user.mtr_ip = address
            user.mtr_user = userName
            user.mtr_pwd = pwd
            // The user is read again from UserManager and given the three values before being
            // passed to upDateUser. The listener receives null, so the caller only learns that the
            // confirm path finished.
            UserManager.getInstance().upDateUser(user)

            onSelectedListener.onSelected(null)
        }
    }
}
