/*
 * Builds a refresh header for SmartRefreshLayout in code: a horizontal row with a hidden
 * indeterminate spinner and a status label, centred in the component. The refresh layout drives it
 * first through onStateChanged, which swaps the label and shows the spinner only while a refresh
 * runs, and then through onFinish, which shows the outcome text. All label text comes from the
 * companion constants.
 */
package com.ixterel.enterprises.common.widget

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * 下拉刷新头：加载圈 + 状态文字
 */
class CustomHeaderView(context: Context) : SimpleComponent(context, null, 0), RefreshHeader {

    private val progressBar: ProgressBar
    private val titleText: TextView

    init {
        // Density turns the dp sizes below into pixels, e.g. the 20dp spinner becomes 60px at
        // density 3.0.
        val density = resources.displayMetrics.density
        val content = LinearLayout(context)
        content.orientation = LinearLayout.HORIZONTAL
        content.gravity = Gravity.CENTER_VERTICAL

        progressBar = ProgressBar(context)
        progressBar.isIndeterminate = true
        // Starts hidden; only the released and refreshing states make it visible.
        progressBar.visibility = View.GONE
        val size = (20 * density).toInt()
        val progressParams = LinearLayout.LayoutParams(size, size)
        progressParams.rightMargin = (8 * density).toInt()
        content.addView(progressBar, progressParams)

        titleText = TextView(context)
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        titleText.setTextColor(Color.parseColor("#666666"))
        titleText.text = TEXT_PULLING
        content.addView(titleText, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))

        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        // The params are RelativeLayout ones, so the row is centred both ways inside the header.
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        addView(content, params)
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Any state not listed keeps the text and spinner as they were.
        when (newState) {
            RefreshState.None, RefreshState.PullDownToRefresh -> {
                titleText.text = TEXT_PULLING
                progressBar.visibility = View.GONE
            }
            RefreshState.ReleaseToRefresh -> {
                titleText.text = TEXT_RELEASE
                progressBar.visibility = View.GONE
            }
            // RefreshReleased already shows the refreshing text, so the label changes as soon as
            // the finger lifts.
            RefreshState.RefreshReleased, RefreshState.Refreshing -> {
                titleText.text = TEXT_REFRESHING
                progressBar.visibility = View.VISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * The spinner is hidden first so only the success or failure text shows during the returned
     * delay.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        progressBar.visibility = View.GONE
        titleText.text = if (success) TEXT_FINISH else TEXT_FAILED
        // keeps the result text visible for a moment before the header closes
        return 500
    }

    companion object {
        private const val TEXT_PULLING = "下拉刷新"
        private const val TEXT_RELEASE = "释放立即刷新"
        private const val TEXT_REFRESHING = "正在刷新..."
        private const val TEXT_FINISH = "刷新完成"
        private const val TEXT_FAILED = "刷新失败"
    }
}
