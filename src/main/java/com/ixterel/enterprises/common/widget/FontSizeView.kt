/*
 * Draws a four-step slider, a line with one tick per step and a filled thumb on the current step,
 * and maps touches to the nearest step. During a drag the thumb follows dragX; on release the x is
 * snapped to a step index, dragX is reset, and the listener runs only if the index changed.
 * setDefaultPosition clamps its input and notifies on every call.
 */
package com.ixterel.enterprises.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.ixterel.enterprises.R

/**
 * 字体大小选择滑杆：4档（0 较小，1 标准，2 较大，3 最大）。
 * 拖动或点击后停在最近的一档并回调该档位置。
 */
class FontSizeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val density = resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val thumbRadius = 12 * density
    private val tickHeight = 6 * density

    private var position = 1
    /** x of the thumb while it is dragged; negative when it sits on [position]. */
    private var dragX = -1f
    private var listener: ((Int) -> Unit)? = null

    init {
        linePaint.color = Color.parseColor("#BBBBBB")
        linePaint.strokeWidth = 1 * density
        thumbPaint.color = ContextCompat.getColor(context, R.color.color_main)
    }

    fun setChangeCallbackListener(listener: (position: Int) -> Unit) {
        this.listener = listener
    }

    /**
     * 设置当前档位并回调
     */
    fun setDefaultPosition(position: Int) {
        // Out-of-range input is clamped: 7 becomes 3 and -2 becomes 0.
        this.position = position.coerceIn(0, STEPS - 1)
        dragX = -1f
        invalidate()
        listener?.invoke(this.position)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Preferred height is the thumb diameter plus 16dp, so 24 + 16 = 40dp, or 120px at density
        // 3.0; an exact parent spec overrides it.
        val height = resolveSize((thumbRadius * 2 + 16 * density).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    private val startX: Float get() = paddingLeft + thumbRadius
    private val endX: Float get() = width - paddingRight - thumbRadius
    /**
     * Four steps have three gaps, so a 300px track gives 100px per step.
     */
    private val stepWidth: Float get() = (endX - startX) / (STEPS - 1)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        canvas.drawLine(startX, cy, endX, cy, linePaint)
        for (i in 0 until STEPS) {
            val x = startX + i * stepWidth
            canvas.drawLine(x, cy - tickHeight, x, cy + tickHeight, linePaint)
        }
        val thumbX = if (dragX >= 0) dragX else startX + position * stepWidth
        canvas.drawCircle(thumbX, cy, thumbRadius, thumbPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Keeps a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                parent?.requestDisallowInterceptTouchEvent(true)
                dragX = event.x.coerceIn(startX, endX)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val x = event.x.coerceIn(startX, endX)
                // Rounds to the nearest step: 160px past startX with 100px steps gives round(1.6)
                // = 2. A zero-width track keeps the old position.
                val newPosition = if (stepWidth > 0) Math.round((x - startX) / stepWidth) else position
                dragX = -1f
                invalidate()
                // Unlike setDefaultPosition, a release on the same step does not call the
                // listener.
                if (newPosition != position) {
                    position = newPosition
                    listener?.invoke(position)
                }
            }
        }
        // Consumes each event while enabled, so the later MOVE and UP events reach this view.
        return true
    }

    companion object {
        private const val STEPS = 4
    }
}
