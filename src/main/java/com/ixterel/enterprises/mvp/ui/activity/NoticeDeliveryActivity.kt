/*
 * Shows a pickup notice built from a serializable map passed in the launching intent's extras
 * under "dataMap". dataMap is lateinit, so getBundleExtras has to have run before initViewAndData
 * reads it. initViewAndData fills each text view from the map and builds a 500×500 QR code from
 * the "regCode" entry through PrintUtils. When that returns null, Glide loads a default image into
 * the same view instead. The private createQRCodeBitmap helper encodes a string with ZXing's
 * QRCodeWriter and paints the resulting bit matrix into an ARGB_8888 bitmap one pixel at a time.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qs.wiget.PrintUtils
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.IPresenter

import java.util.Hashtable

class NoticeDeliveryActivity : BaseActivity<IPresenter>() {
    private lateinit var dataMap: HashMap<String, Any?>

    override fun getBundleExtras(extras: Bundle?) {
        // Throws if the activity was started without extras or without a "dataMap" entry, because
        // the non-null cast fails on null; the generic types are unchecked, so a map with other
        // value types passes here.
        dataMap = extras!!.getSerializable("dataMap") as HashMap<String, Any?>
    }

    override fun createPresenter(): IPresenter? {
        return null
    }

    override fun getLayoutId(): Int = R.layout.activity_notice_delivery

    override fun initViewAndData() {
        QMUIStatusBarHelper.translucent(mActivity)
        QMUIStatusBarHelper.setStatusBarLightMode(mActivity)
        // The status bar is made translucent so content draws under it, and this placeholder frame
        // is resized to the status bar's height to push the rest of the layout below it.
        findViewById<FrameLayout>(R.id.fl_status_bar).layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            QMUIStatusBarHelper.getStatusbarHeight(mActivity)
        )

        findViewById<QMUITopBar>(R.id.top_bar).setTitle("提货通知单")
        findViewById<QMUITopBar>(R.id.top_bar).addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener { finish() }
        // A missing key or null value goes through Kotlin's null toString(), so the view shows the
        // text "null" rather than staying empty.
        findViewById<TextView>(R.id.tv_clbh).text = dataMap["plateNumber"].toString()
        findViewById<TextView>(R.id.tv_rq).text = dataMap["createDate"].toString()
        findViewById<TextView>(R.id.tv_yzsl).text = dataMap["preQuantity"].toString()
        findViewById<TextView>(R.id.tv_kh).text = dataMap["reCompanyName"].toString()
        findViewById<TextView>(R.id.tv_ck).text = dataMap["deWareName"].toString()
        findViewById<TextView>(R.id.tv_regcode).text = dataMap["regCode"].toString()
        val mBitmap = PrintUtils.createQRImage(dataMap["regCode"].toString(), 500, 500)
        // A null bitmap from PrintUtils falls back to the default image rather than leaving the QR
        // area empty.
        if (mBitmap == null) {
            Glide.with(mActivity).load(R.mipmap.default_img).into(findViewById<ImageView>(R.id.iv_qrcode))
        } else findViewById<ImageView>(R.id.iv_qrcode).setImageBitmap(mBitmap)
    }

    override fun initClick() {

    }

    private fun createQRCodeBitmap(content: String, width: Int, height: Int, character_set: String?, error_correction_level: String?, margin: String, color_black: Int, color_white: Int): Bitmap? {
        //字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null
        }
        //宽和高>=0
        if (width < 0 || height < 0) {
            // Zero width or height passes this check; only negative sizes return null here.
            return null
        }
        try {
            /** 1.设置二维码相关配置  */
            val hints = Hashtable<EncodeHintType, Any?>()
            //字符转码格式设置
            if (!TextUtils.isEmpty(character_set)) {
                // Hints are only added when given, so a null or empty charset or error-correction
                // level leaves QRCodeWriter's own defaults in place.
                hints[EncodeHintType.CHARACTER_SET] = character_set
            }
            //容错级别设置
            if (!TextUtils.isEmpty(error_correction_level)) {
                hints[EncodeHintType.ERROR_CORRECTION] = error_correction_level
            }
            /** 2.将配置参数传入到 QRCodeWriter的encode方法生成 BitMatrix(位矩阵)对象  */
            val bitMatrix: BitMatrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints)
            /** 3.创建像素数组,并根据 BitMatrix(位矩阵)对象为数组元素赋颜色值  */
            val pixels = IntArray(width * height)
            var y = 0
            while (y < height) {
                var x = 0
                while (x < width) {
                    //bitMatrix.get(x,y)方法返回true的时候，x, y位置的像素应该为黑色
                    if (bitMatrix[x, y]) {
                        // Pixels are stored row-major: with width 500, the module at x=3, y=2
                        // lands at index 2*500+3 = 1003.
                        pixels[y * width + x] = color_black
                    } else {
                        pixels[y * width + x] = color_white
                    }
                    x++
                }
                y++
            }
            /** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,之后返回Bitmap对象  */
            val bitmap: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The stride equals width because the array holds one row of width pixels after
            // another, matching the indexing in the loop above.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
            return bitmap
        } catch (e: WriterException) {
            // An encoding failure is only logged; execution falls through to the return null
            // below.
            e.printStackTrace()
        }
        return null
    }
}
