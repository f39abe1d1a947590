/*
 * Loads one weigh record by the id in the extras and shows its main fields in a header, edit
 * fields and a radio group. Its detail rows go into a ScrapSteelAdapter, where each row picks a
 * grade, a class, a ratio and a photo. Row edits are written back into the adapter's data list,
 * and onEvent sums the rows' ratios into define16 and the total label; it is called directly after
 * load and after delete, and is also registered with EventBus. The photo path runs bottom sheet,
 * then camera or image selector, then Luban compression, then a base64 upload whose returned tag
 * is stored on the row at uploadPosition. Save checks every row, asks for confirmation, then posts
 * the main record and all rows as JSON. Save, onEvent and upload read mainTableScrapSteel, so they
 * rely on getData having succeeded first.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.donkingliang.imageselector.utils.ImageSelector
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jakewharton.rxbinding2.view.RxView
import com.qmuiteam.qmui.skin.QMUISkinManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseActivity1
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.StringResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.FileUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.model.entity.BasePrimaryTable
import com.ixterel.enterprises.mvp.model.entity.BaseResult
import com.ixterel.enterprises.mvp.model.entity.ScrapSteel
import com.ixterel.enterprises.mvp.ui.adapter.ScrapSteelAdapter
import com.ixterel.enterprises.mvp.ui.dialog.BottomMaterialDialog
import com.ixterel.enterprises.mvp.ui.dialog.TipsDialog

import com.google.gson.Gson

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_scrap_steel.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 废钢计算
 */
class ScrapSteelActivity : BaseActivity1(), StatusAction {

    /**
     * Request codes that let onActivityResult tell a camera return from an image selector return.
     */
    companion object {
        private const val REQUEST_CAMERA = 1000
        private const val REQUEST_PHOTO = 1001
    }

    /**
     * Built with type in initViewAndData; its data list holds the detail rows that are validated
     * and sent as entitysub on save.
     */
    private lateinit var adapter: ScrapSteelAdapter
    /**
     * Main record set by getData; it is lateinit, so any read before getData succeeds throws.
     */
    private lateinit var mainTableScrapSteel: ScrapSteel
    /**
     * Read from the extras; passed to the adapter and the variety dialog, and picks the save
     * endpoint: 1 for first, 2 for second.
     */
    private var type: Int = 0
    private lateinit var title: String

    /**
     * Only the "id" entry is read here, to build the GET path in getData.
     */
    private lateinit var dataMap: HashMap<String, Any?>

    override fun getStatusLayout(): BaseStatusLayout {
        return findViewById(R.id.statusLayout)
    }

    override fun getBundleExtras(extras: Bundle?) {
        // Extras must be present and must carry a non-null title, or the !! operators throw.
        type = extras!!.getInt("type")
        title = extras.getString("title")!!
        dataMap = extras.getSerializable("dataMap") as HashMap<String, Any?>
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scrap_steel
    }

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        top_bar.setTitle(title)
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0)
            .setOnClickListener { v: View? ->
                finish()
            }
        btn_save.setChangeAlphaWhenPress(true)
        // Registered here and unregistered in onDestroy, so the subscription lasts exactly as long
        // as the activity.
        EventBus.getDefault().register(this)
        adapter = ScrapSteelAdapter(type)
        recyclerview.adapter = adapter
        recyclerview.layoutManager = LinearLayoutManager(mActivity)
        // The loading state stays until getData calls showComplete or showError.
        showLoading()
        getData()
    }

    override fun initClick() {
        // Only clicks on these child views reach the listener below.
        adapter.addChildClickViewIds(
            R.id.rl_delete,
            R.id.rl_variety,
            R.id.rl_class,
            R.id.rl_photo,
            R.id.rl_delete_img
        )
        adapter.setOnItemChildClickListener { _, view, position ->
            val scrapSteel: ScrapSteel = adapter.data[position]
            when (view.id) {
                R.id.rl_delete -> {
                    // After removal, only rows from the deleted index onward are relabelled. With
                    // rows labelled 1, 2 and 3, deleting index 1 leaves two rows, and index 1
                    // becomes label 2 while index 0 is untouched.
                    adapter.data.removeAt(position)
                    adapter.notifyItemRangeRemoved(
                        position + adapter.headerLayoutCount, 1
                    )
                    val size = adapter.data.size
                    for (i in 0 until size) {
                        val detail = i + 1
                        if (i >= position) {
                            adapter.data[i].explain = getString(R.string.newDocumentActivity_detail) + detail
                            adapter.notifyItemRangeChanged(
                                i + adapter.headerLayoutCount, 1
                            )
                        }
                    }
                    // The deleted row's ratio leaves the total.
                    onEvent("event_scrap_steel_calculation")
                }
                R.id.rl_delete_img -> {
                    // Clears the row's picture fields and rebinds the row so its image disappears.
                    scrapSteel.picInfo = null
                    scrapSteel.imagePath = null
                    adapter.setData(position, scrapSteel)
                }
                R.id.rl_photo -> {
                    // A grade is required first because the upload sends this row's invId.
                    if (scrapSteel.invId.isNullOrEmpty()) {
                        ToastUtil.showShort("请先选择等级再上传图片！")
                        return@setOnItemChildClickListener
                    }
                    // Remembered because the image comes back asynchronously, through the camera
                    // or selector and then compression; uploadImage reads it to find the row.
                    uploadPosition = position
                    // The sheet offers two items, and the clicked item's index picks camera or
                    // album.
                    showSimpleBottomSheetList(
                        gravityCenter = true,
                        addCancelBtn = true,
                        withIcon = false,
                        title = null,
                        itemCount = 0,
                        allowDragDismiss = false,
                        withMark = false
                    )
                }
                R.id.rl_variety -> {
                    // The dialog is opened with type and the row's id; picking a grade overwrites
                    // the row's inv fields.
                    val materialDialog = BottomMaterialDialog(this, type, scrapSteel.id)
                    materialDialog.show()
                    materialDialog.setOnListener(object : BottomMaterialDialog.OnListener {
                        override fun onSelected(id: String, code: String, name: String, model: String) {
                            scrapSteel.invId = id
                            scrapSteel.invCode = code
                            scrapSteel.invName = name
                            // The class is cleared because the class dialog is keyed by the row's
                            // invId, so a class chosen under the old grade is dropped.
                            scrapSteel.scrapClassId = ""
                            scrapSteel.scrapClassName = ""
                            adapter.setData(position, scrapSteel)
                        }
                    })
                }
                R.id.rl_class -> {
                    if (scrapSteel.invId.isNullOrEmpty()) {
                        ToastUtil.showShort("请先选择等级再选择类别")
                        return@setOnItemChildClickListener
                    }
                    // The class dialog is opened with 3 and the row's invId rather than type and
                    // row id.
                    val materialDialog = BottomMaterialDialog(this, 3, scrapSteel.invId)
                    materialDialog.show()
                    materialDialog.setOnListener(object : BottomMaterialDialog.OnListener {
                        override fun onSelected(id: String, code: String, name: String, model: String) {
                            scrapSteel.scrapClassId = id
                            scrapSteel.scrapClassName = name
                            adapter.setData(position, scrapSteel)
                        }
                    })
                }
            }
        }
        // Writes ideductWeigh straight into the main record; getData sets the initial check, which
        // also fires this listener.
        radioGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_false -> {
                    mainTableScrapSteel.ideductWeigh = false
                }
                R.id.rb_true -> {
                    mainTableScrapSteel.ideductWeigh = true
                }
            }
        }
        // throttleFirst drops taps within 1500 ms of an accepted one, so a double tap opens only
        // one dialog.
        RxView.clicks(btn_save).throttleFirst(1500, TimeUnit.MILLISECONDS).subscribe {
            // Stops at the first row with a missing value and shows only that field's toast;
            // return@subscribe leaves the whole click handler, not just this iteration. An empty
            // list passes.
            adapter.data.forEach {
                if (it.invId.isNullOrEmpty()) {
                    ToastUtil.showShort("等级不能为空")
                    return@subscribe
                }
                if (it.scrapClassId.isNullOrEmpty()) {
                    ToastUtil.showShort("类别不能为空")
                    return@subscribe
                }
                if (it.invFree2.isNullOrEmpty()) {
                    ToastUtil.showShort("比例不能为空")
                    return@subscribe
                }
                if (it.picTag.isNullOrEmpty()) {
                    ToastUtil.showShort("照片不能为空")
                    return@subscribe
                }
            }

            TipsDialog(mActivity)
                .setTitle("提示")
                .setContent("是否保存？")
                .setCancel("取消")
                .setConfirm("保存")
                .showDialog(object : TipsDialog.OnTipsDialogListener {
                    override fun onConfirmListener() {
                        rxLifeScope.launch({
                            // The three edit fields are copied into define17 to define19 only on
                            // confirm, just before the request is built.
                            mainTableScrapSteel.define17 = et_kkje.text.toString()
                            mainTableScrapSteel.define18 = et_ks.text.toString()
                            mainTableScrapSteel.define19 = et_kz.text.toString()

                            // Maps type to its endpoint: 1 posts to firstScrap and 2 to
                            // secondScrap.
                            val url = when (type) {
                                1 -> {
                                    "/api/measure/mm-pu-weigh/firstScrap"
                                }
                                2 -> {
                                    "/api/measure/mm-pu-weigh/secondScrap"
                                }
                                else -> {
                                    ""
                                }
                            }

                            // The response is read as a raw string and parsed by Gson into
                            // BaseResult here, so this code branches on success and msg itself.
                            val saveResult = RxBaseHttp.postJson(url)
                                .add("entity", mainTableScrapSteel)
                                .add("entitysub", adapter.data)
                                .toParser(object : StringResponseParser<String>() {})
                                .await()
                            val result = Gson().fromJson(saveResult, BaseResult::class.java)
                            if (result.success) {
                                // On success with no msg, a toast shows and the activity stays
                                // open. On success with a msg, a non-cancelable dialog appears
                                // whose confirm finishes the activity.
                                if (result.msg.isNullOrEmpty()) {
                                    ToastUtil.showLong("保存成功")
                                } else {
                                    TipsDialog(mActivity)
                                        .setTitle("提示")
                                        .setContent(result.msg)
                                        .setCancelable(false)
                                        .showDialog(object : TipsDialog.OnTipsDialogListener {
                                            override fun onConfirmListener() {
                                                finish()
                                            }

                                            override fun onCancelListener() {
                                            }
                                        })
                                }
                            } else {
                                // On failure, the server msg is shown in a non-cancelable dialog
                                // and the activity stays open.
                                TipsDialog(mActivity).setTitle("提示")
                                    .setContent(result.msg)
                                    .setCancelable(false)
                                    .showDialog()
                            }
                        }, {
                            // Request errors are toasted; the start and end callbacks show and
                            // hide the loading dialog around the request.
                            ToastUtil.showLong(it.getMsg())
                        }, {
                            showLoadingDialog(getStringXml(R.string.loading), false)
                        }, {
                            hideLoadingDialog()
                        })
                    }

                    override fun onCancelListener() {
                    }
                })
        }
    }

    /**
     * Row index set by the rl_photo click and read when the upload returns.
     */
    private var uploadPosition: Int = 0

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                REQUEST_CAMERA -> {
                    // imgPath is set in startCamera before launch. The camera writes to that file
                    // through EXTRA_OUTPUT, so the result intent is not read.
                    compression(imgPath!!)
                }

                REQUEST_PHOTO -> {
                    // The selector runs in single mode, so only the first entry is taken.
                    val imagePath = data!!.getStringArrayListExtra(ImageSelector.SELECT_RESULT)
                    val image = imagePath!![0]
                    compression(image)
                }

            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun getData() {
        rxLifeScope.launch({
            val weighRecord = RxBaseHttp.get("/api/measure/mm-pu-weigh/${dataMap["id"]}")
                .toParser(object : BaseResponseParser<BasePrimaryTable<ScrapSteel, ScrapSteel>>() {})
                .await()
            // The main table is cast to ScrapSteel and kept for editing and saving.
            mainTableScrapSteel = weighRecord.mm_pu_weigh as ScrapSteel

            // Status switches to content before the header and footer are added; both are added
            // only on success, so a retry after failure adds them once.
            showComplete()
            // The header reads mm_pu_weigh_sub[0], so the record needs at least one detail row.
            addHeaderView(weighRecord)
            addFooterView()

            et_kkje.setText(mainTableScrapSteel.define17)
            et_ks.setText(mainTableScrapSteel.define18)
            et_kz.setText(mainTableScrapSteel.define19)
            // ideductWeigh is nullable; both null and false check rb_false.
            if (mainTableScrapSteel.ideductWeigh == true) {
                rb_true.isChecked = true
            } else {
                rb_false.isChecked = true
            }

            val list = weighRecord.mm_pu_weigh_sub
            // Rows are labelled from 1, matching the numbering used on delete and add.
            for (i in list!!.indices) {
                val detail = i + 1
                list[i].explain = getString(R.string.newDocumentActivity_detail) + detail
            }
            adapter.setList(weighRecord.mm_pu_weigh_sub)
            // The total is computed only after the rows are in the adapter, since onEvent sums
            // adapter.data.
            onEvent("event_scrap_steel_calculation")
        }, {
            // On failure, the error view offers a retry that runs getData again.
            showError(R.string.loading_error) {
                getData()
            }
        })
    }

    /**
     * Runs on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: String) {
        when (event) {
            "event_scrap_steel_calculation" -> {
                var zbl = 0.0
                adapter.data.forEach {
                    // A null or non-numeric ratio counts as 0. Ratios "30", "abc", null and "12.5"
                    // give 42.5, and the label reads 总比例(%)：42.5.
                    zbl += it.invFree2?.toDoubleOrNull() ?: 0.0
                }
                // Stored through Double.toString, so a total of 40 is saved as "40.0".
                mainTableScrapSteel.define16 = zbl.toString()
                tv_zbl.text = "总比例(%)：" + zbl
            }
        }

    }


    private fun addHeaderView(basePrimaryTable: BasePrimaryTable<ScrapSteel, ScrapSteel>) {
        val headerView = layoutInflater.inflate(
            R.layout.view_header_scrap_steel,
            recyclerview,
            false
        )
        // Plate number and replenWay come from the main record, and the supplier from the first
        // detail row.
        headerView.findViewById<TextView>(R.id.tv_plate_number).text =
            basePrimaryTable.mm_pu_weigh?.plateNumber
        headerView.findViewById<TextView>(R.id.tv_gys).text =
            basePrimaryTable.mm_pu_weigh_sub!![0].deCompanyName
        headerView.findViewById<TextView>(R.id.tv_byfs).text =
            basePrimaryTable.mm_pu_weigh?.replenWay
        //添加任意个HeaderView
        adapter.addHeaderView(headerView)
    }

    private fun addFooterView() {
        val footerView = layoutInflater.inflate(
            R.layout.view_footer_document,
            recyclerview,
            false
        )
        //添加任意个FooterView
        footerView.findViewById<LinearLayout>(R.id.rl_add).setOnClickListener {
            // A new row is labelled with size plus one, so with three rows it gets label 4. It
            // starts empty, so save validation blocks until it is filled.
            val scrapSteel = ScrapSteel()
            scrapSteel.explain = getString(R.string.newDocumentActivity_detail) + (adapter.data.size + 1)
            adapter.addData(scrapSteel)
        }

        adapter.addFooterView(footerView)
    }


    private fun showSimpleBottomSheetList(
        gravityCenter: Boolean, addCancelBtn: Boolean, withIcon: Boolean,
        title: String?, itemCount: Int, allowDragDismiss: Boolean, withMark: Boolean
    ) {
        // Builds the photo source sheet shown for rl_photo.
        val builder = QMUIBottomSheet.BottomListSheetBuilder(mActivity)
        builder
            .setGravityCenter(gravityCenter)
            .setSkinManager(QMUISkinManager.defaultInstance(mActivity))
            .setTitle(title)
            .setAddCancelBtn(addCancelBtn)
            .setAllowDrag(allowDragDismiss)
            .setNeedRightMark(withMark)
            .setOnSheetItemClickListener { dialog: QMUIBottomSheet, itemView: View?, position: Int, tag: String? ->
                dialog.dismiss()
                // Indexes follow the addItem order below: 0 is the capture item and 1 is the album
                // item, so reordering the items changes the action.
                when (position) {
                    0 -> {
                        startCamera()
                    }
                    1 -> {
                        startPhoto()
                    }
                    else -> {
                    }
                }
            }
        if (withMark) {
            // Applied only when withMark is true.
            builder.setCheckedIndex(40)
        }
        //拍摄
        builder.addItem("拍摄")
        //从手机相册选择
        builder.addItem("从手机相册选择")

        builder.build().show()
    }

    private var imgPath: String? = null

    private fun startCamera() {
        XXPermissions.with(mActivity)
            .permission(Permission.CAMERA)
            .request(object : OnPermissionCallback {

                // all is true only when every requested permission is granted; only CAMERA is
                // requested here.
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    if (all) {
                        // The file is named by the current milliseconds inside
                        // FileUtil.externalFilesDir; onActivityResult compresses this path.
                        imgPath =
                            FileUtil.externalFilesDir + "/" + System.currentTimeMillis() + ".jpg"
                        val intent = Intent("android.media.action.IMAGE_CAPTURE")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val uri = FileProvider.getUriForFile(
                                mActivity,
                                "com.ixterel.enterprises.fileProvider", File(imgPath!!)
                            )
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        } else {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(imgPath!!)))
                        }
                        startActivityForResult(intent, REQUEST_CAMERA)
                    }
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    ToastUtil.showShort("权限未获取")
                }
            })
    }

    /**
     * Opens the selector without a camera entry, allowing a single image with preview.
     */
    private fun startPhoto() {
        ImageSelector.builder()
            .useCamera(false)
            .setSingle(true)
            .canPreview(true)
            .start(this, REQUEST_PHOTO)
    }


    /**
     * Luban compresses the image and skips empty paths; a successful result is handed to
     * uploadImage.
     */
    private fun compression(image: String) {
        Luban.with(mActivity)
            .load(image)
            .filter { path -> !TextUtils.isEmpty(path) }
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                    // 压缩开始前调用，可以在方法内启动 loading UI
                    // This loading dialog is hidden in onError, or by uploadImage's end callback
                    // after the upload finishes.
                    showLoadingDialog(getString(R.string.loading), false)
                }

                override fun onSuccess(file: File) {
                    // 压缩成功后调用，返回压缩后的图片文件
                    uploadImage(file)
                }

                override fun onError(e: Throwable?) {
                    // 当压缩过程出现问题时调用
                    hideLoadingDialog()
                    // The error message may be null.
                    ToastUtil.showShort(e?.message)
                }
            }).launch()

    }

    private fun uploadImage(file: File) {
        val path: String = file.path
        // The whole compressed file is read and encoded before the coroutine starts.
        val imgStr = getFileBase64StrByLocalFile(path)
        rxLifeScope.launch({
            // Sends the data-URI string, the main record's regCode and the row's invId.
            val uploadImage = RxBaseHttp.postJson("/api/sys-file-type/upload/scrap")
                .add("imgs", imgStr)
                .add("busiId", mainTableScrapSteel.regCode)
                .add("invId", adapter.data[uploadPosition].invId)
                .toParser(object : BaseResponseParser<String>() {})
                .await()
            // The returned string becomes picTag, which save validation requires; imagePath keeps
            // the local file for display.
            val item = adapter.data[uploadPosition]
            item.picTag = uploadImage
            item.imagePath = file.path
            adapter.setData(uploadPosition, item)
        }, {
            ToastUtil.showShort(it.getMsg())
        }, {
        }, {
            hideLoadingDialog()
        })
    }

    private fun getFileBase64StrByLocalFile(localFilePath: String): String {
        var bt: ByteArray? = null
        //读取文件字节数组
        try {
            val `in` = FileInputStream(localFilePath)
            // available() is used as the file size, and the file is read in a single call.
            bt = ByteArray(`in`.available())
            `in`.read(bt)
            `in`.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        //对字节数组Base64编码
        val result = Base64.encode(bt, Base64.DEFAULT)
        // The prefix labels the payload as JPEG whatever the file's actual format.
        return "data:image/jpeg;base64," + String(result)
    }
}
