/*
 * Hosts the time zone list fragment and switches the screen between portrait and landscape by
 * following the accelerometer. onCreate adds the fragment and looks up the sensor. onResume and
 * onPause register and unregister this activity as the sensor listener, so readings only arrive
 * while it is in the foreground. dispatchTouchEvent returns false without calling super, so only
 * key input drives it.
 */
package tech.dalretec.r1launcher.settings.timezone

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import kotlin.math.abs
import tech.dalretec.r1launcher.base.BaseActivity

class TimeZoneSettingListActivity : BaseActivity(), SensorEventListener {

    /** TimeZoneSettingListActivity.launch */
    companion object {
        /**
         * 进入 TimeZoneSettingListActivity
         * */
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, TimeZoneSettingListActivity::class.java))
        }
    }

    private val timeZoneSettingListFragment by lazy { TimeZoneSettingListFragment() }

    /**
     * 跳转到 [this] Fragment
     * */
    @SuppressLint("CommitTransaction")
    fun Fragment.goto() {
        // commitNow applies the swap before goto returns, unlike the queued commit in onCreate.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, this).commitNow()
    }

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(android.R.id.content, timeZoneSettingListFragment).commit()

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Null when the device has no accelerometer.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    private lateinit var sensorManager: SensorManager
    private var accelerometer: Sensor? = null
    private var isLandscape = false

    override fun onResume() {
        super.onResume()
        sensorManager.registerListener(
            this,
            accelerometer,
            SensorManager.SENSOR_DELAY_NORMAL,
        )
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
    }


    @SuppressLint("SourceLockedOrientationActivity")
    override fun onSensorChanged(event: SensorEvent) {
        // The screen is landscape while gravity pulls more along x than along y.
        val landscape = abs(event.values[0]) > abs(event.values[1])
        // Only a change in the guess sets requestedOrientation, so steady readings do not reapply
        // it. For example, values (9.5, 1.2) give landscape and (0.8, 9.7) give portrait, and
        // equal magnitudes count as portrait. Because isLandscape starts false, a first portrait
        // reading requests nothing.
        if (landscape != isLandscape) {
            isLandscape = landscape
            requestedOrientation = if (landscape) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

}
