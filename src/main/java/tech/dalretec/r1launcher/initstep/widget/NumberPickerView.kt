/*
 * Shows a wrapping list of twelve items and moves the selection one step per scroll call. The
 * listener is told of each move, asked how many entry marks to draw, and handed the chosen item
 * when the confirm pulse ends. The host decides what a confirm key does: it checks isAvailable,
 * isDeleteItem and isOkItem, then starts the pulse or calls onDelete or reset. Only three items
 * are drawn: the one above, the selected one scaled by the pulse, and the one below.
 */
package tech.dalretec.r1launcher.initstep.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.animation.doOnEnd
import tech.dalretec.r1launcher.initstep.utils.dp

/**
 * The PIN picker: the digits 0 to 9, a delete item and an OK item, one selected at a time, with a
 * mark for each character entered so far.
 */
class NumberPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    interface OnNumberPickerListener {
        fun getCurrentLengthToNumberPicker(): Int

        fun onConfirmItem(text: String)

        fun onScroll()
    }

    /**
     * Indices 0 to 9 hold the digits, 10 holds DEL and 11 holds OK, so one step up from 0 lands on
     * OK and two steps land on DEL.
     */
    private val items = (0..9).map { it.toString() } + DELETE_ITEM + OK_ITEM
    private var selectedIndex = 0
    private var onNumberPickerListener: OnNumberPickerListener? = null
    private var confirmAnimator: ValueAnimator? = null
    private var confirmScale = 1f

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
    }

    init {
        isFocusable = true
        // The picker takes the keys from the start; its hosts deselect it to leave it.
        isSelected = true
    }

    fun setOnNumberPickerListener(listener: OnNumberPickerListener) {
        onNumberPickerListener = listener
    }

    fun onScrollUp() = select(selectedIndex - 1)

    fun onScrollDown() = select(selectedIndex + 1)

    private fun select(index: Int) {
        // Adding the size before the modulo turns -1 into 11 (OK) instead of a negative index; 12
        // wraps to 0.
        selectedIndex = (index + items.size) % items.size
        onNumberPickerListener?.onScroll()
        invalidate()
    }

    fun isDeleteItem(): Boolean = items[selectedIndex] == DELETE_ITEM

    fun isOkItem(): Boolean = items[selectedIndex] == OK_ITEM

    fun isNormalItemInSelectArea(): Boolean = !isDeleteItem() && !isOkItem()

    /**
     * False while the confirm animation runs.
     */
    fun isAvailable(): Boolean = confirmAnimator == null

    /**
     * Pulses the selected digit, then hands it to the listener.
     */
    fun showSelectedConfirmAnimation() {
        if (!isAvailable()) return
        val text = items[selectedIndex]
        // The scale runs 1 → 1.3 → 1 over 200 ms. The text is captured here, so a scroll during
        // the pulse does not change what gets confirmed.
        confirmAnimator = ValueAnimator.ofFloat(1f, 1.3f, 1f).setDuration(200).apply {
            addUpdateListener {
                confirmScale = it.animatedValue as Float
                invalidate()
            }
            // confirmAnimator is cleared before the listener runs, so isAvailable already returns
            // true inside onConfirmItem.
            doOnEnd {
                confirmAnimator = null
                onNumberPickerListener?.onConfirmItem(text)
                invalidate()
            }
            start()
        }
    }

    fun onDelete() {
        invalidate()
    }

    fun reset() {
        resetCacheData()
        invalidate()
    }

    /**
     * Drops a running confirm, without handing its digit on, and selects the first item again.
     */
    fun resetCacheData() {
        // Listeners are removed before cancel because cancel also ends the animation, which would
        // otherwise run doOnEnd and confirm the digit.
        confirmAnimator?.run {
            removeAllListeners()
            cancel()
        }
        confirmAnimator = null
        confirmScale = 1f
        selectedIndex = 0
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centerX = width / 2f
        // The height is split into quarters. The neighbours' baselines sit at 1 and 3.5 quarters
        // and the selected item's at 2.3, drawn at most 0.8 of a quarter high.
        val itemHeight = height / 4f
        val above = items[(selectedIndex + items.size - 1) % items.size]
        val below = items[(selectedIndex + 1) % items.size]
        val selectedTextSize = fittedTextSize(items[selectedIndex], itemHeight * 0.8f)
        textPaint.color = Color.GRAY
        textPaint.textSize = minOf(fittedTextSize(above, itemHeight / 2), selectedTextSize)
        canvas.drawText(above, centerX, itemHeight, textPaint)
        textPaint.textSize = minOf(fittedTextSize(below, itemHeight / 2), selectedTextSize)
        canvas.drawText(below, centerX, itemHeight * 3.5f, textPaint)
        textPaint.color = if (isSelected) Color.WHITE else Color.GRAY
        textPaint.textSize = selectedTextSize * confirmScale
        canvas.drawText(items[selectedIndex], centerX, itemHeight * 2.3f, textPaint)

        // Without a listener, no marks are drawn. Marks are centred: three marks 12 dp apart sit
        // at the centre minus 12 dp, the centre, and the centre plus 12 dp.
        val count = onNumberPickerListener?.getCurrentLengthToNumberPicker() ?: 0
        val markSpacing = 12.dp
        val startX = centerX - (count - 1) * markSpacing / 2f
        for (index in 0 until count) {
            canvas.drawCircle(startX + index * markSpacing, 4.dp.toFloat(), 3.dp.toFloat(), textPaint)
        }
    }

    /**
     * [size], or less where [text] would not fit the view's width at it.
     */
    private fun fittedTextSize(text: String, size: Float): Float {
        textPaint.textSize = size
        // Shrinks in proportion to the overflow. Text measuring 120 px at this size, with 100 px
        // of usable width, is scaled by 100/120.
        return minOf(size, size * (width - 4.dp) / textPaint.measureText(text))
    }

    companion object {
        private const val DELETE_ITEM = "DEL"
        private const val OK_ITEM = "OK"
    }
}
