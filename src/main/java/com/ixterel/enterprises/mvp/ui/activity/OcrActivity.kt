/*
 * Shows weighing-slip data from a DBRegistration passed in extras, lets the user edit it and pick
 * a material, then hands it to the presenter's post together with the separate "id" extra.
 * initViewAndData copies the registration's fields into edit texts. Tapping the material field
 * opens a BottomMaterialDialog whose selection is written back into dbreg and shown in that field.
 * The save button requires a material name, then builds a map {"entity": {...}} from the current
 * edit-text contents plus dbreg's material id, code and model. Both click handlers are throttled
 * to one click per 1.5 seconds, and closePage finishes the activity.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.mvp.contract.OcrContract
import com.ixterel.enterprises.mvp.model.entity.DBRegistration
import com.ixterel.enterprises.mvp.presenter.OcrPresenter
import com.ixterel.enterprises.mvp.ui.dialog.BottomMaterialDialog

import java.util.HashMap
import java.util.concurrent.TimeUnit

class OcrActivity : BaseActivity<OcrPresenter?>(), OcrContract.IOcrView, StatusAction {
    override fun getStatusLayout(): BaseStatusLayout =
        findViewById<StatusLayoutAct>(R.id.statusLayout)
    lateinit var dbreg: DBRegistration
    private lateinit var id:String
    override fun getBundleExtras(extras: Bundle?) {
        // Both extras are required: a missing "dbreg" or "id" makes the !! throw
        // NullPointerException before any view is filled.
        dbreg = extras?.getParcelable("dbreg")!!
        id = extras?.getString("id")!!
    }

    override fun getLayoutId(): Int = R.layout.activity_ocr

    override fun initViewAndData() {
        findViewById<QMUITopBarLayout>(R.id.top_bar).setTitle("磅单信息")
        findViewById<QMUITopBarLayout>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        findViewById<EditText>(R.id.et_clbh).setText(dbreg.carNo)
        findViewById<EditText>(R.id.et_ddbh).setText(dbreg.orderCode)
        findViewById<EditText>(R.id.et_mz).setText(dbreg.grossWeight)
        findViewById<EditText>(R.id.et_pz).setText(dbreg.tareWeight)
        findViewById<EditText>(R.id.et_jz).setText(dbreg.suttleWeight)
        findViewById<EditText>(R.id.et_ecgb).setText(dbreg.weightDate)
        findViewById<EditText>(R.id.et_shdw).setText(dbreg.recipientCompanyName)
        findViewById<EditText>(R.id.et_fhdw).setText(dbreg.consignerCompanyName)
    }

    override fun createPresenter(): OcrPresenter {
        return OcrPresenter()
    }

    override fun initClick() {
        // throttleFirst keeps the first click and drops any further ones within 1500 ms, so a
        // quick double tap produces one post.
        RxView.clicks(findViewById<QMUIRoundButton>(R.id.btn_savesq))
            .throttleFirst(1500, TimeUnit.MILLISECONDS)
            .subscribe { v: Any? ->
                val wlname = findViewById<TextView>(R.id.et_wlmc).text
                // The material field is only filled by the dialog below, and initViewAndData
                // leaves it empty, so this blocks saving until a material has been picked.
                if (wlname == null || wlname.length == 0) {
                    ToastUtil.showLong("请选择物料")
                    return@subscribe
                }
                val body: HashMap<String, Any> = HashMap()
                val entity: MutableMap<String, Any?> = HashMap()
                // This id is the activity's field from the "id" extra, not dbreg's material id.
                entity["id"] = id
                entity["deCompanyName"] = findViewById<EditText>(R.id.et_fhdw).text.toString()
                entity["reCompanyName"] = findViewById<EditText>(R.id.et_shdw).text.toString()
                entity["plateNumber"] = findViewById<EditText>(R.id.et_clbh).text.toString()
                entity["invName"] = findViewById<TextView>(R.id.et_wlmc).text.toString()
                // Material id, code and model come from dbreg rather than from the screen, because
                // only the dialog's onSelected updates them.
                entity["invId"] = dbreg.invId
                entity["invCode"] = dbreg.invCode
                entity["model"] = dbreg.model
                // The order-number field is sent as "notoCode". The weights map gross to
                // deGrossReal, net to deSuttleReal and tare to deTareReal, and the weighing date
                // goes to deWeigh02.
                entity["notoCode"] = findViewById<EditText>(R.id.et_ddbh).text.toString()
                entity["deGrossReal"] = findViewById<EditText>(R.id.et_mz).text.toString()
                entity["deSuttleReal"] = findViewById<EditText>(R.id.et_jz).text.toString()
                entity["deTareReal"] = findViewById<EditText>(R.id.et_pz).text.toString()
                entity["deWeigh02"] = findViewById<EditText>(R.id.et_ecgb).text.toString()
                body["entity"] = entity
                // mPresenter is nullable, so if it is not set the click does nothing after
                // validation.
                mPresenter?.post(body)
            }
        RxView.clicks(findViewById<TextView>(R.id.et_wlmc)).throttleFirst(1500, TimeUnit.MILLISECONDS)
            .subscribe { v: Any? ->
                val dialog = BottomMaterialDialog(
                    this@OcrActivity,
                    4,
                     ""
                )
                // A new dialog is built on every accepted tap, and its listener is attached after
                // show().
                dialog.show()
                dialog.setOnListener(object : BottomMaterialDialog.OnListener {
                    override fun onSelected(id: String, code: String, name: String, model: String) {
                        // Here id is the callback parameter, which shadows the activity's id
                        // field, so the id sent on save stays unchanged.
                        dbreg.invId = id
                        dbreg.invCode = code
                        dbreg.invName = name
                        dbreg.model = model
                        findViewById<TextView>(R.id.et_wlmc).text = dbreg.invName
                    }
                })
            }
    }

    override fun closePage() {
        finish()
    }

}
