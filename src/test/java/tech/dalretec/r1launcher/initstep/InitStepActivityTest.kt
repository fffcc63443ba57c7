package tech.dalretec.r1launcher.initstep

import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTelephonyManager
import java.time.Duration
import android.os.Looper
import tech.dalretec.r1launcher.initstep.process.ConnectRabbitAccountFragment
import tech.dalretec.r1launcher.initstep.process.UnlockSimFragment

@RunWith(RobolectricTestRunner::class)
class InitStepActivityTest {

    @Before
    fun simAsksForPin() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val telephonyManager = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        Shadow.extract<ShadowTelephonyManager>(telephonyManager).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED)
    }

    private fun InitStepActivity.press(keyCode: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    @Test
    fun rightPinLeadsToTheAccountStep() {
        val activity = Robolectric.buildActivity(InitStepActivity::class.java).setup().get()
        val step = activity.supportFragmentManager.findFragmentById(android.R.id.content)
        assertTrue(step is UnlockSimFragment)
        for (digit in listOf(1, 2, 3, 4)) {
            repeat(digit) { activity.press(KeyEvent.KEYCODE_DPAD_DOWN) }
            activity.press(KeyEvent.KEYCODE_F1)
            repeat(digit) { activity.press(KeyEvent.KEYCODE_DPAD_UP) }
        }
        activity.press(KeyEvent.KEYCODE_DPAD_UP)
        activity.press(KeyEvent.KEYCODE_F1)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(android.R.id.content) is ConnectRabbitAccountFragment)
    }
}
