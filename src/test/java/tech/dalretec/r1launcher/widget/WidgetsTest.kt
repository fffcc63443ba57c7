/*
 * Checks two views: the circular progress bar, whose value is clamped and drawn as an arc, and the
 * state indicator, which shows a drawable and tint per state and spins while loading. The bar is
 * drawn on a RecordingCanvas that keeps each arc as start angle, sweep and color. The indicator's
 * drawable is traced back to its resource through its shadow.
 */
package tech.dalretec.r1launcher.widget

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.ota.CircularProgressBar
import tech.dalretec.r1launcher.ota.RecordingCanvas

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun progressRingKeepsProgressInRangeAndSweepsFromTheTop() {
        val bar = CircularProgressBar(context)
        // Values above 100 become 100, and values below 0 become 0.
        bar.progress = 150
        assertEquals(100, bar.progress)
        bar.progress = -5
        assertEquals(0, bar.progress)
        bar.progress = 25
        // A size must be set for draw to produce an arc; 200 by 150 is not square.
        bar.layout(0, 0, 200, 150)
        val canvas = RecordingCanvas()
        bar.draw(canvas)
        // 25 of 100 sweeps 90 degrees; canvas angles start at 3 o'clock, so -90 starts the arc at
        // the top.
        assertEquals(Triple(-90f, 90f, context.getColor(R.color.orange)), canvas.arcs.single())
    }

    /**
     * Compares the resource the drawable was inflated from, not the drawable object.
     */
    private fun StateIndicatorView.shows(drawableRes: Int) =
        assertEquals(drawableRes, shadowOf(drawable).createdFromResId)

    @Test
    fun stateIndicatorShowsEachStateWithItsTint() {
        val view = StateIndicatorView(context)
        view.setState(StateIndicatorView.State.Confirm)
        view.shows(R.drawable.rabbit_sure)
        assertEquals(Color.WHITE, view.imageTintList!!.defaultColor)
        assertNull(view.animation)

        view.setState(StateIndicatorView.State.NoConfirm)
        view.shows(R.drawable.rabbit_sure_no)
        // Not selected, NoConfirm is dark grey; selecting it turns the tint black.
        assertEquals(Color.parseColor("#414141"), view.imageTintList!!.defaultColor)
        view.isSelected = true
        assertEquals(Color.BLACK, view.imageTintList!!.defaultColor)

        view.setState(StateIndicatorView.State.Loading)
        view.shows(R.drawable.rabbit_loading)
        assertEquals(Color.BLACK, view.imageTintList!!.defaultColor)
        // Loading runs an animation that deselection keeps; the next change to Confirm clears it.
        assertNotNull(view.animation)
        view.isSelected = false
        assertEquals(Color.parseColor("#414141"), view.imageTintList!!.defaultColor)
        assertNotNull(view.animation)

        view.setState(StateIndicatorView.State.Confirm)
        assertNull(view.animation)
    }

    @Test
    fun stateIndicatorAttributesOverrideTheDefaults() {
        // Attribute values replace the default confirm tint and drawable, read when the view is
        // built.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.normalConfirmColor, "#00FF00")
            .addAttribute(R.attr.confirmDrawableRes, "@drawable/rabbit_loading")
            .build()
        val view = StateIndicatorView(context, attrs)
        view.setState(StateIndicatorView.State.Confirm)
        view.shows(R.drawable.rabbit_loading)
        assertEquals(Color.GREEN, view.imageTintList!!.defaultColor)
    }
}
