/*
 * Binds scrap-steel entry rows: labels, a delete icon for entries lacking an id, a picture and an
 * editable value. Edits write straight into the bound item. One shared handler and runnable
 * debounce them into a single EventBus string event 500 ms after the last keystroke. Each row's
 * watcher is stored in the field's tag so that rebinding can detach it.
 */
package com.ixterel.enterprises.mvp.ui.adapter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixterel.enterprises.R
import com.ixterel.enterprises.mvp.model.entity.ScrapSteel
import kotlinx.android.synthetic.main.item_scrap_steel.view.*

import org.greenrobot.eventbus.EventBus

/**
 * 废钢自制过磅单复合料型修正系数录入
 */
class ScrapSteelAdapter(private val type:Int) : BaseQuickAdapter<ScrapSteel, BaseViewHolder>(R.layout.item_scrap_steel, null) {
    override fun convert(holder: BaseViewHolder, item: ScrapSteel) {
        holder.itemView.apply {
            tv_header.text = item.explain
            tv_dj.text = item.invName
            tv_lb.text = item.scrapClassName
            // Entries with no id yet get a delete icon; entries that have an id hide it.
            if (item.id.isNullOrEmpty()){
                iv_item_delete.visibility = View.VISIBLE
            }else{
                iv_item_delete.visibility = View.GONE
            }
            // Picture order: the first Base64 string in picInfo, else imagePath loaded by Glide,
            // else the upload placeholder with its delete icon hidden.
            if (item.picInfo != null && item.picInfo!!.isNotEmpty()){
                // A load the recycled row still has running would overwrite the picture later.
                Glide.with(context).clear(iv_upload_img)
                iv_upload_img.setImageBitmap(stringToBitmap(item.picInfo!![0]))
                iv_upload_delete.visibility = View.VISIBLE
            }else {
                if (!item.imagePath.isNullOrEmpty()){
                    Glide.with(context).load(item.imagePath).into(iv_upload_img)
                    iv_upload_delete.visibility = View.VISIBLE
                }else {
                    Glide.with(context).load(R.mipmap.ic_uploading).into(iv_upload_img)
                    iv_upload_delete.visibility = View.GONE
                }
            }
            // The old watcher must come off before setText. Otherwise rebinding would write this
            // row's text into the previously bound item and fire a calculation event.
            if (et_bl.tag is TextWatcher) {
                et_bl.removeTextChangedListener(et_bl.tag as TextWatcher)
            }
            et_bl.setText(item.invFree2)
            val textWatcher = object : TextWatcher{
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    item.invFree2 = s.toString()
                    // Typing four characters 100 ms apart reposts the runnable each time, so one
                    // event fires 500 ms after the fourth.
                    mHandler.removeCallbacks(runnable)
                    mHandler.postDelayed(runnable, 500)//0.5秒中之后没有再输入字符传递请求
                }

                override fun afterTextChanged(s: Editable?) {

                }

            }
            et_bl.addTextChangedListener(textWatcher)
            et_bl.tag = textWatcher

        }
    }

    /**
     * All rows share this runnable, so edits across rows within 500 ms also collapse into one
     * event.
     */
    private val runnable = Runnable { mHandler.sendEmptyMessage(1) }

    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            EventBus.getDefault().post("event_scrap_steel_calculation")
        }
    }

    /**
     * Any decoding exception is printed and yields null. BitmapFactory also returns null for bytes
     * that are not an image.
     */
    fun stringToBitmap(string: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val bitmapArray = Base64.decode(string, Base64.DEFAULT)
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }
}
