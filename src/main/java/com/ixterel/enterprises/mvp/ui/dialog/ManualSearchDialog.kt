/*
 * Shows a dialog where the user types a plate number, searches matching vehicles over HTTP once
 * typing pauses, and sends the chosen plate to the rest of the app as an EventBus event. All view
 * wiring happens in show rather than onCreate, so each show builds a new adapter and new
 * listeners. Typing goes through a 500 ms debounce into getPlateInfo. Its coroutine jobs collect
 * in jobList and move the status layout between loading, empty, complete and error. Tapping a list
 * row or confirming a valid typed plate both go through sendPlateData, which posts the plate and
 * then closes the dialog; dismiss cancels every stored job.
 */
package com.ixterel.enterprises.mvp.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jakewharton.rxbinding2.widget.RxTextView
import com.qmuiteam.qmui.layout.QMUILinearLayout
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.rxlife.coroutine.RxLifeScope
import com.ixterel.enterprises.R
import com.ixterel.enterprises.common.action.StatusAction
import com.ixterel.enterprises.common.base.BaseStatusLayout
import com.ixterel.enterprises.common.parser.BaseResponseParser
import com.ixterel.enterprises.common.util.RegxUtil
import com.ixterel.enterprises.common.util.ToastUtil
import com.ixterel.enterprises.common.widget.StatusLayoutAct
import com.ixterel.enterprises.mvp.model.entity.EventBean

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Job

import org.greenrobot.eventbus.EventBus

import rxhttp.toParser
import rxhttp.wrapper.param.RxBaseHttp

class ManualSearchDialog(private val activity: Activity) : Dialog(activity, R.style.custom_dialog),
    StatusAction {

    lateinit var adapter: TextAdapter
    /**
     * Set to false after the first debounced emission. textChanges emits the field's current text
     * on subscribe, so skipping that first value stops the dialog from searching as soon as it
     * opens.
     */
    private var iFirst = true // 是否首次进入

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_manual_search)
    }

    // 任务列表
    private val jobList: MutableList<Job> = mutableListOf()

    /**
     * Looks up the status layout in the content view, so it can only resolve once onCreate has set
     * that view.
     */
    override fun getStatusLayout(): BaseStatusLayout =
        findViewById<StatusLayoutAct>(R.id.statusLayout)

    /**
     * Views are looked up after super.show(), because show runs onCreate the first time, and the
     * content view only exists from then on.
     */
    override fun show() {
        super.show()
        findViewById<QMUILinearLayout>(R.id.ll_root).radius =
            context.resources.getDimensionPixelSize(R.dimen.dp_10)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // 初始化界面状态的切换
        showEmpty(R.string.loading_no_data)

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.recyclerview).itemAnimator = DefaultItemAnimator()

        adapter = TextAdapter()
        findViewById<RecyclerView>(R.id.recyclerview).adapter = adapter

        // Only taps on the row's text view are reported. The position indexes adapter.data, which
        // holds the plate strings from the last search.
        adapter.addChildClickViewIds(R.id.text)
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.text -> {
                    // 回传数据
                    sendPlateData(adapter.data[position])
                }
            }
        }

        // A search fires only after the field has been idle for 500 ms. For example, typing three
        // characters quickly gives one query for the full text, not three.
        RxTextView.textChanges(findViewById<EditText>(R.id.et_plate))
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread()) // UI线程中进行控件更新
            .map { it.toString() }
            .subscribe {
                // 首次不执行
                if (!iFirst) {
                    getPlateInfo(it)
                }
                iFirst = false
            }

        findViewById<QMUIRoundButton>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        // A typed plate is sent only if RegxUtil.isPlateNum accepts it. Otherwise a toast asks for
        // a correct plate and the dialog stays open.
        findViewById<QMUIRoundButton>(R.id.btn_confirm).setOnClickListener {
            val plateNo = findViewById<EditText>(R.id.et_plate).text.toString()
            if (!RegxUtil.isPlateNum(plateNo)) {
                ToastUtil.showShort("请输入正确的车牌号")
                return@setOnClickListener
            }
            sendPlateData(plateNo)
        }
    }

    /**
     * 获取车辆信息
     */
    private fun getPlateInfo(key: String?) {
        // Each request's Job is kept so that dismiss can cancel it. Jobs stay in the list after
        // they finish.
        jobList.apply {
            add(
                RxLifeScope().launch({
                    // The search text is put straight into the request path. The response is
                    // parsed by BaseResponseParser into rows of field maps.
                    val list = RxBaseHttp.get("api/selection/modules/material/vehicle/select/${key}")
                        .addHeader("login_type", "APP")
                        .toParser<List<HashMap<String, Any?>>>(object :
                            BaseResponseParser<List<HashMap<String, Any?>>>() {})
                        .await()
                    // The status view is switched to empty or complete before the list is filled.
                    if (list.isNullOrEmpty()) showEmpty(R.string.loading_no_data)
                    else showComplete()

                    val plateList: MutableList<String> = mutableListOf()
                    for (item in list) {
                        // Each row must carry a String plateNumber. A missing or non-string value
                        // makes this cast throw, and the launch error handler then shows the error
                        // state.
                        plateList.add(item["plateNumber"] as String)
                    }
                    adapter.setList(plateList)

                }, {
                    // The error view's retry runs the same query again with the same key.
                    showError(R.string.loading_error) {
                        getPlateInfo(key)
                    }
                }, {
                    // 开始
                    showLoading()
                })
            )
        }
    }

    /**
     * 取消协程
     */
    override fun dismiss() {
        // Cancels every request this dialog started before it closes, so no late result updates
        // the views.
        jobList.apply {
            forEach {
                it.cancel()
            }
        }
        super.dismiss()
    }

    /**
     * 回调车牌数据
     */
    private fun sendPlateData(plate: String) {
        // The plate leaves the dialog only as this event, marked by the code event_manual_plate.
        // Closing afterwards also cancels any running search.
        val eventBean = EventBean<Any>()
        eventBean.code = "event_manual_plate"
        eventBean.data = plate
        EventBus.getDefault().post(eventBean)

        dismiss()
    }

    /**
     * Binds each plate string into the text view of simple_list_item_1; clicks on that same view
     * are the ones listened for in show.
     */
    class TextAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.simple_list_item_1) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.itemView.findViewById<TextView>(R.id.text).text = item
        }
    }
}
