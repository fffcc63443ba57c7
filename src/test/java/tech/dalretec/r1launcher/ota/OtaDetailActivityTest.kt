/*
 * Checks the update notes screen: each " + " in the notes is coloured orange, and confirming on
 * the loading view finishes the screen. A second test checks that the scroll bar's thumb tracks
 * the scroll view and stops once detached. RecordingCanvas stores drawRect and drawArc calls
 * instead of drawing, so the tests read the bar's geometry from the stored rectangles.
 */
package tech.dalretec.r1launcher.ota

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.idle
import tech.dalretec.r1launcher.press
import tech.dalretec.r1launcher.widget.scrollbar.ScrollBarExtView

/**
 * Keeps the rectangles and arcs drawn on it.
 */
class RecordingCanvas : Canvas() {
    /**
     * Kept in drawing order, so the last rectangle is the thumb and the one before it is the
     * track.
     */
    val rects = mutableListOf<RectF>()
    val arcs = mutableListOf<Triple<Float, Float, Int>>()

    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: Paint) {
        rects += RectF(left, top, right, bottom)
    }

    override fun drawArc(oval: RectF, startAngle: Float, sweepAngle: Float, useCenter: Boolean, paint: Paint) {
        arcs += Triple(startAngle, sweepAngle, paint.color)
    }
}

@RunWith(RobolectricTestRunner::class)
class OtaDetailActivityTest {

    private fun launch(content: String): OtaDetailActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        OtaDetailActivity.launch(caller, content)
        // The intent recorded by the caller's shadow goes to a second controller, so the activity
        // gets exactly the extras that OtaDetailActivity.launch put in it.
        return Robolectric.buildActivity(OtaDetailActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get()
    }

    @Test
    fun updateNotesColourEachPlusAndConfirmCloses() {
        val activity = launch("Fixes + Improvements + More")
        val text = activity.findViewById<TextView>(R.id.content).text as Spanned
        assertEquals("\nFixes + Improvements + More", text.toString())
        val spans = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        assertEquals(listOf(" + ", " + "), spans.map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) })
        assertTrue(spans.all { it.foregroundColor == activity.getColor(R.color.orange) })

        // Focus is moved to the loading view so that the centre key press reaches it.
        activity.findViewById<View>(R.id.uvloading).requestFocus()
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun scrollBarFollowsTheScrollViewUntilDetached() {
        val activity = launch((1..200).joinToString("\n") { "Line $it + fix" })
        // Gives queued layout passes time to run, so the views have real heights.
        idle(100)
        val scrollView = activity.findViewById<ScrollView>(R.id.svContent)
        val scrollBar = activity.findViewById<ScrollBarExtView>(R.id.sbevScrollBar)
        val range = scrollView.getChildAt(0).height
        val extent = scrollView.height
        assertTrue(range > extent)
        fun thumb() = RecordingCanvas().also { scrollBar.draw(it) }.rects.last()

        val top = thumb()
        assertEquals(0f, top.top, 0.5f)
        assertEquals(scrollBar.height * extent.toFloat() / range, top.height(), 0.5f)
        // The bar is clean after drawing; the scroll below has to dirty it through the supporter's
        // scroll listener.
        assertTrue(scrollBar.isDirty.not())
        scrollView.scrollTo(0, range - extent)
        assertTrue(scrollBar.isDirty)
        // Scrolled to the end, the thumb's top is (height − thumb) × 1, so its bottom meets the
        // bar's bottom.
        assertEquals(scrollBar.height.toFloat(), thumb().bottom, 0.5f)

        scrollBar.detachSupporter()
        // A detached bar has no supporter and draws nothing, not even the track.
        assertTrue(RecordingCanvas().also { scrollBar.draw(it) }.rects.isEmpty())
        scrollView.scrollTo(0, 0)
        // Detaching removed the listeners, so scrolling no longer invalidates the bar.
        assertTrue(scrollBar.isDirty.not())
    }
}
