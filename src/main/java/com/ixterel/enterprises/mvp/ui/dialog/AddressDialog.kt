/*
 * Lets the user pick the server base address. When shown, it fills the input with the saved
 * address and lists earlier addresses from a comma-joined preference as buttons that copy into the
 * input; a paste button also fills it. On confirm the text must parse as an HTTP URL. It then
 * becomes the base URL for RetrofitUrlManager and Url.BASE_URL, is saved, and is moved to the
 * front of the history. The history string is read once per show(), and the confirm handler merges
 * into that snapshot.
 */
package com.ixterel.enterprises.mvp.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.util.ClipboardUtil
import com.ixterel.enterprises.common.util.SpUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.widget.MaxRecyclerView
import com.ixterel.enterprises.mvp.model.entity.Url
import me.jessyan.retrofiturlmanager.RetrofitUrlManager
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * 自定义地址输入弹框
 */
class AddressDialog(context: Context) : Dialog(context, R.style.custom_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_address)
        //指定版本预填默认地址
        if ("2025_customer_north" == "2024_customer_south") {
            findViewById<EditText>(R.id.et_address).setText("http://203.0.113.18:8008")
        }
    }

    override fun show() {
        super.show()
        // Rounds the root layout by the dp_10 dimension; the transparent window background on the
        // next line keeps the dialog's own background from covering those corners.
        findViewById<QMUILinearLayout>(R.id.ll_root).radius = context.resources.getDimensionPixelSize(R.dimen.dp_10)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        /* ------------------------------------输入框设置------------------------------------ */
        //设置输入框为上次填入的链接地址
        findViewById<EditText>(R.id.et_address).setText(SpUtil.get("sp_base_url", "") as String)
        // This snapshot is shared by the history list and the confirm handler, so a change saved
        // after show() is seen only on the next show().
        val sp_address_history_record = SpUtil.get("sp_address_history_record", "") as String
        //设置历史记录地址
        if (sp_address_history_record.isNotEmpty()) {
            // Each comma-separated entry becomes one row, and adapter positions match indexes in
            // urlList, which the click handler relies on.
            val urlList = sp_address_history_record.split(",")
            findViewById<MaxRecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
            findViewById<MaxRecyclerView>(R.id.recyclerview).itemAnimator = DefaultItemAnimator()
            val adapter = AddressAdapter()
            findViewById<MaxRecyclerView>(R.id.recyclerview).adapter = adapter
            adapter.setList(urlList)
            adapter.addChildClickViewIds(R.id.btn_address)
            adapter.setOnItemChildClickListener { adapter1, view, position ->
                when (view.id) {
                    R.id.btn_address -> {
                        findViewById<EditText>(R.id.et_address).setText(urlList[position])
                    }
                }
            }
        }
        //粘贴按钮
        findViewById<QMUIRoundButton>(R.id.btn_paste).setOnClickListener {
            findViewById<EditText>(R.id.et_address).setText(ClipboardUtil.paste())
        }
        //确定按钮
        findViewById<QMUIRoundButton>(R.id.btn_determine).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_address).text.toString()
            // Any text OkHttp cannot parse as an http or https URL, such as an empty input or
            // "abc", shows a hint and leaves the dialog open without saving anything.
            if (text.toHttpUrlOrNull() == null) {
                ToastUtil.showShort(context.getString(R.string.loginActivity_text_address_note))
                return@setOnClickListener
            }
            // Requests tagged with the domain name "baseURL" now go to the new address; the static
            // base URL is updated to match.
            RetrofitUrlManager.getInstance().putDomain("baseURL", text)
            Url.BASE_URL = text
            //处理历史记录,当前地址放在最前
            var newUrls = ""
            // Rebuilds the history without the chosen address, with a comma after each kept entry;
            // for example, history "a,b,c" with text "b" gives newUrls "a,c,".
            if (sp_address_history_record.isNotEmpty()) {
                val split = sp_address_history_record.split(",")
                split.forEach { s ->
                    if (text != s) {
                        newUrls += "$s,"
                    }
                }
            }
            SpUtil.put("sp_base_url", text)
            var addressHistoryRecord = ""
            // The trailing comma is dropped and the chosen address is put first, so the example
            // above is stored as "b,a,c"; if no other entry remains, the history is just the
            // chosen address.
            addressHistoryRecord = if (newUrls.isEmpty()) {
                text
            } else {
                "$text,${newUrls.take(newUrls.length - 1)}"
            }
            SpUtil.put("sp_address_history_record", addressHistoryRecord)
            dismiss()
        }
    }

    /**
     * 历史记录适配器
     */
    private class AddressAdapter() : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_address_history_record) {
        /**
         * Called for each history row, this labels the button with the stored address and makes it
         * fade while pressed.
         */
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.itemView.findViewById<QMUIRoundButton>(R.id.btn_address).setChangeAlphaWhenPress(true)
            holder.itemView.findViewById<QMUIRoundButton>(R.id.btn_address).text = item
        }

    }
}
