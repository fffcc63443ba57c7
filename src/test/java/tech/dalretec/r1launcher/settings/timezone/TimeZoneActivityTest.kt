/*
 * Exercises the time zone screens: the first offers automatic and manual rows, and the second
 * lists zones to pick from. Each test launches a screen from a plain caller, builds it from the
 * caller's last started intent and idles, so posted layout and focus work is done before rows are
 * read. The checks go through the screen's views and through both AppConfig and
 * Settings.Global.AUTO_TIME_ZONE, which the screens keep in step.
 */
package tech.dalretec.r1launcher.settings.timezone

import android.app.Activity
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.TimeZone
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import tech.dalretec.r1launcher.AppConfig
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.idle
import tech.dalretec.r1launcher.initstep.utils.dp
import tech.dalretec.r1launcher.press

@RunWith(RobolectricTestRunner::class)
class TimeZoneActivityTest {

    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Builds the screen from the intent the caller started last; the 100 ms idle runs delayed
     * posts so rows exist and hold focus.
     */
    private fun <T : Activity> start(activityClass: Class<T>): T {
        val activity = Robolectric.buildActivity(activityClass, shadowOf(caller).nextStartedActivity).setup().get()
        idle(100)
        return activity
    }

    private fun Activity.autoTimeZoneSetting() =
        Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME_ZONE)

    /**
     * Only rows already laid out have a holder; the !! fails the test for a row off screen.
     */
    private fun Activity.row(position: Int): TextView =
        findViewById<DpadRecyclerView>(R.id.rv_timezone_list).findViewHolderForAdapterPosition(position)!!.itemView as TextView

    @Test
    fun confirmOnTheAutomaticRowTogglesAutomaticTimeZone() {
        TimeZoneActivity.launch(caller)
        val activity = start(TimeZoneActivity::class.java)
        assertEquals(activity.getString(R.string.time_zone_item_auto), activity.row(0).text.toString())
        assertEquals(activity.getString(R.string.time_zone_item_hand_set), activity.row(1).text.toString())
        assertTrue(activity.row(0).isFocused)

        // Confirm on the focused automatic row turns automatic time zone on in both places and
        // disables the manual row.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(AppConfig.isAutoTimeZone())
        assertEquals(1, activity.autoTimeZoneSetting())
        assertTrue(activity.row(0).isActivated)
        assertFalse(activity.row(1).isEnabled)

        // A second confirm turns it off again and enables the manual row once more.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(AppConfig.isAutoTimeZone())
        assertEquals(0, activity.autoTimeZoneSetting())
        assertFalse(activity.row(0).isActivated)
        assertTrue(activity.row(1).isEnabled)

        activity.findViewById<View>(R.id.iv_back).requestFocus()
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun zoneListPicksAZoneAndTurnsAutomaticTimeZoneOff() {
        // The default zone is the one the list marks as current; automatic starts on, so the pick
        // must turn it off.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        Settings.Global.putInt(caller.contentResolver, Settings.Global.AUTO_TIME_ZONE, 1)
        TimeZoneSettingListActivity.launch(caller)
        val activity = start(TimeZoneSettingListActivity::class.java)
        val list = activity.findViewById<DpadRecyclerView>(R.id.rv_timezone_list)
        val zones = (list.adapter as TimeZoneSettingListAdapter).data
        // The list holds only Europe/ and America/ zones, in sorted order.
        assertTrue(zones.all { it.startsWith("Europe/") || it.startsWith("America/") })
        assertEquals(zones.sorted(), zones)
        assertTrue("Europe/Berlin" in zones)
        val current = list.findFocus().findViewById<TextView>(R.id.tv_currentTimeZone)
        assertEquals("America/New_York", current.text.toString())

        // DpadRecyclerView scrolls to the row and focuses it at the next layout, which the idle
        // lets happen.
        list.setSelectedPosition(zones.indexOf("Europe/Berlin"))
        idle(100)
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("Europe/Berlin", TimeZone.getDefault().id)
        assertEquals(0, activity.autoTimeZoneSetting())
        assertTrue(AppConfig.hasSetTimeZone)
    }

    @Test
    fun focusOnBackMovesTheListAndBackCloses() {
        TimeZoneSettingListActivity.launch(caller)
        val activity = start(TimeZoneSettingListActivity::class.java)
        val list = activity.findViewById<DpadRecyclerView>(R.id.rv_timezone_list)
        val back = activity.findViewById<View>(R.id.iv_back)
        back.requestFocus()
        // While back has focus the list sits 40 dp down; a focused row moves it to 44 dp.
        assertEquals(40.dp, (list.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        list.setSelectedPosition(0)
        idle(100)
        assertEquals(44.dp, (list.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        // Focus went to the row, so it is moved back before confirm closes the screen.
        back.requestFocus()
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun zoneListFollowsTheAccelerometer() {
        val sensorManager = caller.getSystemService(SensorManager::class.java)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // Added before launch so the screen finds an accelerometer to listen to.
        shadowOf(sensorManager).addSensor(accelerometer)
        TimeZoneSettingListActivity.launch(caller)
        val activity = start(TimeZoneSettingListActivity::class.java)
        fun tilt(x: Float, y: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(floatArrayOf(x, y, 0f)).build()
        )
        // An x near 9.8 with y near 0 means the device lies on its side, read as landscape; the
        // next tilt swaps the axes for portrait.
        tilt(9.8f, 0.5f)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        tilt(-0.5f, 9.8f)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }
}
