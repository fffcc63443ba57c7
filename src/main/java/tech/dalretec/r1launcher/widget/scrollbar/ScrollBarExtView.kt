/*
 * Draws a track and a thumb from the extent, range and offset of an attached supporter, and
 * redraws whenever the supporter reports a change. Attaching first detaches any earlier supporter,
 * so only one scroll view drives the bar.
 */
package tech.dalretec.r1launcher.widget.scrollbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.min
import tech.dalretec.r1launcher.widget.scrollbar.supporter.ScrollViewSupporter

/**
 * A vertical scroll bar whose thumb follows the attached scroll view.
 */
class ScrollBarExtView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private var supporter: ScrollViewSupporter? = null

    private val trackPaint = Paint().apply { color = Color.parseColor("#414141") }

    private val thumbPaint = Paint().apply { color = Color.WHITE }

    fun attachSupporter(supporter: ScrollViewSupporter) {
        detachSupporter()
        this.supporter = supporter
        supporter.attach { invalidate() }
        invalidate()
    }

    fun detachSupporter() {
        supporter?.detach()
        supporter = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val supporter = supporter ?: return
        val range = supporter.range
        // Without a supporter or with empty content nothing is drawn, so a detached bar is blank.
        if (range <= 0) return
        val extent = supporter.extent
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), trackPaint)
        // The thumb is to the bar what the visible part is to the content, and sits as far down.
        val thumbHeight = height * min(1f, extent.toFloat() / range)
        val scrollRange = range - extent
        // For example, 1000 px of content in a 250 px window on a 100 px bar gives a 25 px thumb;
        // scrolled 375 of the 750 px scroll range, its top sits at 75 × 0.5 = 37.5.
        val thumbTop = if (scrollRange > 0) (height - thumbHeight) * supporter.offset / scrollRange else 0f
        canvas.drawRect(0f, thumbTop, width.toFloat(), thumbTop + thumbHeight, thumbPaint)
    }
}
