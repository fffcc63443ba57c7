/*
 * Draws a ring progress indicator: a grey full circle as the track and an orange arc on top whose
 * length follows progress. Setting progress clamps it and invalidates the view, and onDraw
 * recomputes the geometry from the current size on each pass.
 */
package tech.dalretec.r1launcher.ota

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

class CircularProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private val strokeWidth = 20f // 笔触宽度
    private val backgroundPaint = Paint().apply {
        color = Color.parseColor("#414141")
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = this@CircularProgressBar.strokeWidth
    }
    private val progressPaint = Paint().apply {
        color = Color.parseColor("#FF4D06") // 进度部分颜色
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = this@CircularProgressBar.strokeWidth
        strokeCap = Paint.Cap.ROUND
    }

    var progress: Int = 0
        set(value) {
            field = value.coerceIn(0, 100) // 限制进度范围在 0 到 100 之间
            invalidate() // 触发重绘
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        val centerY = height / 2f
        // Half the stroke is subtracted because the stroke is centred on the path, which keeps the
        // ring inside the bounds; a 200x100 view gives 50 - 10 = 40.
        val radius = min(width, height) / 2f - strokeWidth / 2 // 计算半径

        // 绘制底色圆圈
        canvas.drawCircle(centerX, centerY, radius, backgroundPaint)

        // 绘制进度圆圈
        val oval = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
        // The multiplication is done in Int before the Float division, so progress 37 gives 13320
        // / 100f = 133.2 degrees.
        val sweepAngle = 360 * progress / 100f // 根据进度计算角度
        canvas.drawArc(oval, -90f, sweepAngle, false, progressPaint) // 从顶部开始绘制
    }
}
