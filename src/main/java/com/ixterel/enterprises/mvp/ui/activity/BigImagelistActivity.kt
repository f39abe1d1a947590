/*
 * Shows the image URLs passed to this screen as a vertical list, opens a tapped image in a
 * full-screen preview, and deletes an image through a server request built from its URL.
 * initViewAndData reads the list that getBundleExtras stored, and initClick uses the adapter that
 * initViewAndData created, so the three depend on that order. A delete removes the item from the
 * list only after the request succeeds, and a loading dialog covers the request.
 */
package com.ixterel.enterprises.mvp.ui.activity

import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cc.shinichi.library.ImagePreview
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseActivity
import com.ixterel.enterprises.common.base.IPresenter
import com.ixterel.enterprises.common.base.rv.HorizontalDividerItemDecoration
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.parser.getMsg
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.mvp.ui.adapter.CarPhotoAdapter
import kotlinx.android.synthetic.main.activity_big_imagelist.*
import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp
import rxhttp.wrapper.utils.GsonUtil

class BigImagelistActivity : BaseActivity<IPresenter>() {
    private lateinit var list: List<String>
    override fun getBundleExtras(extras: Bundle?) {
        // The !! throws when the extras or the "imagelist" entry are missing, so the screen cannot
        // start without that string list.
        list = extras?.getStringArrayList("imagelist")!!
        Log.e("list", GsonUtil.toJson(list))
    }

    override fun createPresenter(): IPresenter? = null

    /**
     * Created in initViewAndData; touching it in initClick before then throws an
     * uninitialized-property error.
     */
    lateinit var carphotoadapter: CarPhotoAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_big_imagelist
    }

    override fun initViewAndData() {
        top_bar.setTitle("查看图片")
        top_bar.addLeftImageButton(R.mipmap.ic_back_black, 0).setOnClickListener {
            finish()
        }
        rv_carphoto.layoutManager = LinearLayoutManager(mActivity)
        rv_carphoto.itemAnimator = DefaultItemAnimator()
        rv_carphoto.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(mActivity)
                .color(ContextCompat.getColor(mActivity, R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_15))
                .build()
        )
        carphotoadapter = CarPhotoAdapter()
        rv_carphoto.adapter = carphotoadapter
        // Each URL string becomes one row.
        carphotoadapter.setList(list)

    }

    override fun initClick() {
        carphotoadapter.addChildClickViewIds(R.id.iv_bigimg, R.id.iv_del)
        carphotoadapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_bigimg -> {
                    // Only the tapped image is handed to the preview, so index 0 points at it.
                    ImagePreview
                        .getInstance()
                        .setContext(mActivity)
                        .setEnableDragClose(true)
                        .setEnableUpDragClose(true)
                        .setShowCloseButton(true)
                        .setShowDownButton(false)
                        .setImage(carphotoadapter.data[position])
                        .setIndex(0)
                        .start()
                }
                R.id.iv_del -> {
                    // The second lambda reports errors, the third shows the loading dialog before
                    // the request starts and the fourth hides it when the request ends.
                    rxLifeScope.launch({
                        // The delete endpoint is the image URL with "getImg" swapped for "delImg"
                        val await = RxBaseHttp.get(
                            carphotoadapter.data[position].replace(
                                "getImg",
                                "delImg"
                            )
                        ).addHeader("login_type", "APP")
                            .toParser<Any>(object : BaseResponseParser<Any>() {}).await()
                        ToastUtil.showShort("删除成功")
                        // Runs only when await returns without throwing, so a failed delete leaves
                        // the row in place.
                        carphotoadapter.remove(carphotoadapter.data[position])
                        carphotoadapter.notifyDataSetChanged()
                    }, {
                        // Shows the message taken from the thrown error, including parser
                        // failures.
                        ToastUtil.showShort(it.getMsg())
                    }, {
                        showLoadingDialog(getStringXml(R.string.loading), false)
                    }, {
                        hideLoadingDialog()
                    })
                }
            }
        }
    }
}
