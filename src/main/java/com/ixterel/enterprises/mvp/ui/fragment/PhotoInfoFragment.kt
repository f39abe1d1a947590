/*
 * Lists Base64-encoded images passed in the "type" argument in a vertical RecyclerView and shows a
 * hint when that list is empty. Tapping a thumbnail decodes that entry to a bitmap, writes it to a
 * new timestamped file under the app's image folder and opens the file full screen with
 * ImagePreview. The showPhotoSuccess callback leaves the view unchanged.
 */
package com.ixterel.enterprises.mvp.ui.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import cc.shinichi.library.ImagePreview
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.base.BaseFragment
import com.ixterel.enterprises.common.base.rv.HorizontalDividerItemDecoration
import com.ixterel.enterprises.common.util.FileUtil
import com.ixterel.enterprises.mvp.contract.PhotoInfoContract
import com.ixterel.enterprises.mvp.model.entity.PhotoList
import com.ixterel.enterprises.mvp.presenter.PhotoInfoPresenter
import com.ixterel.enterprises.mvp.ui.adapter.PhotoinfoAdapter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.android.synthetic.main.fragment_photo_info.*

class PhotoInfoFragment : BaseFragment<PhotoInfoPresenter>(),
    PhotoInfoContract.IPhotoInfoView {
    override fun getLayoutId(): Int =
        R.layout.fragment_photo_info

    private lateinit var adapter: PhotoinfoAdapter
    private lateinit var photos: List<String>
    override fun initViewAndData() {
        // The argument list must be present; the !! throws if the arguments or the list are
        // missing.
        photos = arguments?.getStringArrayList("type")!!

        rv_photo_info.layoutManager =
            LinearLayoutManager(activity)
        rv_photo_info.itemAnimator =
            DefaultItemAnimator()
        // Separates rows with a 15dp divider in the page background colour.
        rv_photo_info.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(activity)
                .color(ContextCompat.getColor(requireActivity(), R.color.color_F4F5F7))
                .size(resources.getDimensionPixelSize(R.dimen.dp_15))
                .build()
        )
        adapter =
            PhotoinfoAdapter()
        rv_photo_info.adapter = adapter

        // The hint is only ever made visible, since the list is set once here and never replaced.
        if (photos.isEmpty()) {
            tv_ts.visibility = View.VISIBLE
        }
        adapter.setList(photos)
    }

    override fun showPhotoSuccess(data: PhotoList) {

    }

    override fun initClick() {
        // Child clicks are delivered only for registered view ids; the adapter must already be
        // assigned in initViewAndData, or the lateinit access throws.
        adapter.addChildClickViewIds(R.id.iv_photo_thumb)
        adapter.setOnItemChildClickListener { _, view, i ->
            if (view.id == R.id.iv_photo_thumb) {
                // Position i indexes adapter.data, the photos list set above; each entry is Base64
                // text decoded to raw image bytes and then to a bitmap.
                val array = Base64.decode(adapter.data[i], Base64.DEFAULT)
                val bitmap = BitmapFactory.decodeByteArray(array, 0, array.size)

                // The millisecond timestamp in the name makes each tap write a separate file
                // rather than overwrite an earlier one.
                val filePath =
                    FileUtil.externalFilesDir + "/image/" + System.currentTimeMillis() + ".jpg"
                val file =
                    File(filePath)
                // use closes the stream even when writing fails; an IOException is only logged, so
                // the preview still opens afterwards.
                try {
                    FileOutputStream(file).use { out ->
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                        out.flush()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Previews a single image from the saved file path, closable by dragging up or
                // down or with the close button, and without a download button.
                ImagePreview.getInstance()
                    .setContext(requireActivity())
                    .setEnableDragClose(true)
                    .setEnableUpDragClose(true)
                    .setShowCloseButton(true)
                    .setShowDownButton(false)
                    .setImage(file.path)
                    .setIndex(0)
                    .start()
            }
        }
    }

    override fun createPresenter(): PhotoInfoPresenter =
        PhotoInfoPresenter()
}
