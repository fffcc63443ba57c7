/*
 * Drives the first-run steps with key presses under Robolectric, resetting the SIM shadow before
 * each test. Each test checks which step fragment is shown after entering a PIN, deleting,
 * confirming or pressing the side button. start sets the SIM state before the activity exists, so
 * the first step chosen in onCreate can be tested too.
 */
package tech.dalretec.r1launcher.initstep

import android.telephony.TelephonyManager
import android.view.KeyEvent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTelephonyManager
import tech.dalretec.r1launcher.DELETE_ITEM
import tech.dalretec.r1launcher.OK_ITEM
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.enterDigits
import tech.dalretec.r1launcher.idle
import tech.dalretec.r1launcher.initstep.process.ConnectNetworkFragment
import tech.dalretec.r1launcher.initstep.process.ConnectRabbitAccountFragment
import tech.dalretec.r1launcher.initstep.process.SimUnAvailableTipsFragment
import tech.dalretec.r1launcher.initstep.process.UnlockSimFragment
import tech.dalretec.r1launcher.press
import tech.dalretec.r1launcher.pressPickerItem
import tech.dalretec.r1launcher.stubs.ShadowSimCard

@RunWith(RobolectricTestRunner::class)
class InitStepActivityTest {

    @Before
    fun resetSimCard() = ShadowSimCard.resetSimCard()

    /**
     * Defaults to a PIN-locked card, which opens on the unlock step.
     */
    private fun start(simState: Int = TelephonyManager.SIM_STATE_PIN_REQUIRED): InitStepActivity {
        val telephonyManager = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        Shadow.extract<ShadowTelephonyManager>(telephonyManager).setSimState(simState)
        return Robolectric.buildActivity(InitStepActivity::class.java).setup().get()
    }

    private val InitStepActivity.step
        get() = supportFragmentManager.findFragmentById(android.R.id.content)

    @Test
    fun rightPinLeadsToTheAccountStepOnceTheSimIsLoaded() {
        val activity = start()
        assertTrue(activity.step is UnlockSimFragment)
        activity.enterDigits("1234")
        activity.pressPickerItem(OK_ITEM)
        // Runs any main-looper work the confirm queued before the step is checked.
        idle()
        assertTrue(activity.step is ConnectRabbitAccountFragment)
    }

    @Test
    fun wrongPinWithTriesLeftShowsTheErrorAndEmptiesTheEntry() {
        val activity = start()
        activity.enterDigits("12")
        activity.pressPickerItem(OK_ITEM)
        val step = activity.step as UnlockSimFragment
        assertEquals(0, step.getCurrentLengthToNumberPicker())
        assertEquals(
            activity.getString(R.string.unlock_sim_des_when_error),
            step.requireView().findViewById<TextView>(R.id.tvTips).text.toString()
        )
        assertEquals(2, ShadowSimCard.triesLeft)
    }

    @Test
    fun wrongPinAtTheLastTriesLeadsToUnavailableThenSideButtonToWifiScan() {
        // With 2 tries left before the attempt, a wrong PIN moves to the unavailable step instead
        // of showing the error, as it does in the test above.
        ShadowSimCard.triesLeft = 2
        val activity = start()
        activity.enterDigits("9")
        activity.pressPickerItem(OK_ITEM)
        assertTrue(activity.step is SimUnAvailableTipsFragment)
        // On the unavailable step, the side button opens the network step in Wi-Fi scan mode
        // rather than type selection.
        activity.press(KeyEvent.KEYCODE_F1)
        assertEquals(ConnectNetworkFragment.ShowType.WifiScanResult, (activity.step as ConnectNetworkFragment).showType)
    }

    @Test
    fun deleteOnEmptyEntryShowsBackPromptAndSideButtonLeadsToNetworkTypes() {
        val activity = start()
        activity.enterDigits("5")
        // Confirming DEL removes the one digit without showing the prompt. The next side button
        // press, on an empty entry, brings up the back prompt, and the press after that hides it
        // and leaves for network type selection.
        activity.pressPickerItem(DELETE_ITEM)
        assertFalse(activity.isBackShowing)
        assertEquals(0, (activity.step as UnlockSimFragment).getCurrentLengthToNumberPicker())
        activity.press(KeyEvent.KEYCODE_F1)
        assertTrue(activity.isBackShowing)
        activity.press(KeyEvent.KEYCODE_F1)
        assertFalse(activity.isBackShowing)
        assertEquals(ConnectNetworkFragment.ShowType.SelectNetworkType, (activity.step as ConnectNetworkFragment).showType)
    }

    @Test
    fun pukLockedSimStartsOnTheUnavailableStep() {
        // A PUK lock takes the second branch of onCreate straight to the unavailable step.
        assertTrue(start(TelephonyManager.SIM_STATE_PUK_REQUIRED).step is SimUnAvailableTipsFragment)
    }
}
