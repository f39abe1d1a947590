/*
 * Changes the signed-in user's password. forgetPwd validates the three password fields,
 * URL-encodes them into a JSON map, packs that into the "u" parameter with a random id, and posts
 * it along with the stored user. On success it writes the new password back through UserManager,
 * shows a short toast and closes the page. Validation runs before the loading dialog opens, so
 * invalid input never shows the dialog.
 */
package com.ixterel.enterprises.mvp.presenter

import android.text.TextUtils
import com.alipay.mobile.common.logging.util.Base64
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseObserver
import com.ixterel.enterprises.common.base.BasePresenter
import com.ixterel.enterprises.common.manager.UserManager
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.contract.ChangePwdContract
import com.ixterel.enterprises.mvp.model.api.ApiService
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.User
import java.net.URLEncoder
import rxhttp.wrapper.utils.GsonUtil

class ChangePwdPresenter : BasePresenter<ChangePwdContract.IChangePwdView>(),
    ChangePwdContract.IChangePwdPresenter {

    override fun forgetPwd() {
        if (!verifyAccountForgetPwd()) return
        view.showLoadingDialog(view.getStringXml(R.string.loading), false)
        val map = HashMap<String, Any>()
        map["oldPassWord"] = URLEncoder.encode(view.oldPwd, "UTF-8")
        map["passWord"] = URLEncoder.encode(view.pwd, "UTF-8")
        map["repeatPassWord"] = URLEncoder.encode(view.twoPwd, "UTF-8")
        val params = HashMap<String, Any>()
        // randomId lies in 10..99, so it always has two digits and idLength is always 2. For 57
        // and 'k' the prefix is "572k".
        val randomId = (10..99).random()
        val randomChar = ('a'..'z').random()
        val idLength: Int = (randomId.toString() + "").length
        val jsonStrNew: String = GsonUtil.toJson(map).toString()
        // "u" = random id + its length + random letter + Base64 of the JSON parameters
        val encoded = randomId.toString() + "" + idLength + randomChar + Base64.encode(jsonStrNew.toByteArray())
        params["u"] = encoded
        // The same random id that starts "u" is also sent on its own.
        params["id"] = randomId
        // This requires a signed-in user, because the !! throws if UserManager holds no inner
        // user.
        val user = UserManager.getInstance().user.user!!
        addSubscribe(
            ApiService.getInstance().forGetPwd(user, params),
            object : BaseObserver<BaseResult<Any?>>(getCompositeDisposable()) {
                public override fun onSuccess(t: BaseResult<Any?>) {
                    view.hideLoadingDialog()
                    val currentUser: User = UserManager.getInstance().user
                    // The stored value is the raw text from the view, not the URL-encoded value
                    // that was sent.
                    currentUser.userPwd = view.pwd
                    UserManager.getInstance().upDateUser(currentUser)
                    ToastUtil.showShort("重置成功")
                    view.closePage()
                }

                override fun onError(msg: String) {
                    view.hideLoadingDialog()
                    ToastUtil.showLong(msg)
                }
            }
        )
    }

    /**
     * Checks run in order and stop at the first failure, each with its own toast: an empty old
     * password, then an empty new field, then new fields that differ.
     */
    private fun verifyAccountForgetPwd(): Boolean {
        if (TextUtils.isEmpty(view.oldPwd)) {
            ToastUtil.showShort("请输入旧密码")
            return false
        } else if (TextUtils.isEmpty(view.pwd) || TextUtils.isEmpty(view.twoPwd)) {
            ToastUtil.showShort("请输入新密码")
            return false
        } else if (!TextUtils.equals(view.pwd, view.twoPwd)) {
            ToastUtil.showShort("两次密码输入不一致")
            return false
        }
        return true
    }
}
