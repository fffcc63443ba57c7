/*
 * Drives the SIM PIN entry screen under Robolectric, where ShadowSimCard answers the PIN calls
 * with PIN 1234 and 3 tries. Each test launches the screen as a caller would, from the intent
 * VerifySimPinActivity.launch starts for result. It then types digits, presses picker items and
 * reads the outcome through VerifyPinResultType.parseResult or the SIM shadow's state. The
 * shadow's values are static, so each test resets them first, and some tests lower the tries
 * before launching to reach the unavailable tips screen.
 */
package tech.dalretec.r1launcher.settings.sim

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.dalretec.r1launcher.DELETE_ITEM
import tech.dalretec.r1launcher.OK_ITEM
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.enterDigits
import tech.dalretec.r1launcher.idle
import tech.dalretec.r1launcher.press
import tech.dalretec.r1launcher.pressPickerItem
import tech.dalretec.r1launcher.settings.sim.unavailable.SimUnavailableTipsActivity
import tech.dalretec.r1launcher.settings.sim.verify.VerifyPinResultType
import tech.dalretec.r1launcher.settings.sim.verify.VerifySimPinActivity
import tech.dalretec.r1launcher.settings.sim.verify.VerifySimPinActivity.LaunchMode
import tech.dalretec.r1launcher.settings.sim.verify.VerifySimPinActivity.VerifyMode
import tech.dalretec.r1launcher.stubs.ShadowSimCard

@RunWith(RobolectricTestRunner::class)
class VerifySimPinActivityTest {

    /**
     * The shadow's pin, tries and lock live in its companion and outlive a test, so this restores
     * 1234, 3 tries and lock on before each one.
     */
    @Before
    fun resetSimCard() = ShadowSimCard.resetSimCard()

    /**
     * A plain activity used only to start the screen for result; lazy, so it is built inside the
     * Robolectric runtime of each test.
     */
    private val caller by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    private fun launch(
        launchMode: LaunchMode = LaunchMode.NewVerify,
        verifyMode: VerifyMode = VerifyMode.VerifyPin,
    ): VerifySimPinActivity {
        // Request code 7; the shadow records the started intent instead of opening the screen, so
        // the next line takes that intent and builds the screen from it.
        VerifySimPinActivity.launch(caller, 7, launchMode, verifyMode)
        val intent = shadowOf(caller).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(VerifySimPinActivity::class.java, intent).setup().get()
    }

    /**
     * Decodes the code and intent the screen passed to setResult, as a caller's onActivityResult
     * would.
     */
    private fun VerifySimPinActivity.result(): VerifyPinResultType =
        VerifyPinResultType.parseResult(shadowOf(this).resultCode, shadowOf(this).resultIntent)

    /**
     * Reads and consumes the next started intent, so a second call on the same activity sees a
     * later start.
     */
    private fun Activity.startedTips(): Boolean =
        shadowOf(this).nextStartedActivity?.component?.className == SimUnavailableTipsActivity::class.java.name

    @Test
    fun rightPinGivesSuccessWithThatPin() {
        val activity = launch()
        activity.enterDigits("1234")
        activity.pressPickerItem(OK_ITEM)
        assertTrue(activity.isFinishing)
        assertEquals(VerifyPinResultType.Success("1234"), activity.result())
    }

    @Test
    fun wrongPinShowsIncorrectTipsAndAnEmptyEntry() {
        val activity = launch()
        // "12" is wrong, so the shadow takes the tries from 3 to 2 and the screen stays open.
        activity.enterDigits("12")
        activity.pressPickerItem(OK_ITEM)
        assertFalse(activity.isFinishing)
        assertEquals(
            activity.getString(R.string.sim_pin_incorrect_tips),
            activity.findViewById<TextView>(R.id.tv_tips).text.toString()
        )
        // Only the digits typed after the error make the PIN.
        activity.enterDigits("1234")
        // The right PIN resets the tries to 3, and the result carries only the newly typed digits.
        activity.pressPickerItem(OK_ITEM)
        assertEquals(VerifyPinResultType.Success("1234"), activity.result())
    }

    @Test
    fun wrongPinAtTheLastTryOpensTheUnavailableTips() {
        // One wrong entry takes the tries from 2 to 1; the test expects the screen to finish at
        // that count and open the tips.
        ShadowSimCard.triesLeft = 2
        val activity = launch()
        activity.enterDigits("9")
        activity.pressPickerItem(OK_ITEM)
        assertTrue(activity.isFinishing)
        assertTrue(activity.startedTips())
    }

    @Test
    fun withOneTryLeftLaunchOpensTheTipsAtOnce() {
        ShadowSimCard.triesLeft = 1
        // With 1 try left the screen is never started: launch opens the tips from the caller
        // itself.
        VerifySimPinActivity.launch(caller, 7)
        assertTrue(caller.startedTips())
    }

    @Test
    fun togglePinOffAndOnSwitchTheLock() {
        // TogglePinOff checks the PIN through setIccLockEnabled(false), so the shadow's lock turns
        // off only when 1234 matches.
        val off = launch(LaunchMode.TogglePinOff)
        off.enterDigits("1234")
        off.pressPickerItem(OK_ITEM)
        assertFalse(ShadowSimCard.lockEnabled)
        assertEquals(VerifyPinResultType.Success("1234"), off.result())
        val on = launch(LaunchMode.TogglePinOn)
        on.enterDigits("1234")
        on.pressPickerItem(OK_ITEM)
        assertTrue(ShadowSimCard.lockEnabled)
    }

    @Test
    fun onlyGetPinHandsBackTheTypedPinUnchecked() {
        val activity = launch(verifyMode = VerifyMode.OnlyGetPin)
        activity.enterDigits("98")
        activity.pressPickerItem(OK_ITEM)
        assertEquals(VerifyPinResultType.Success("98"), activity.result())
        // A check of the wrong "98" would drop the tries to 2; 3 shows no PIN call reached the
        // SIM.
        assertEquals(3, ShadowSimCard.triesLeft)
    }

    @Test
    fun deleteOnAnEmptyEntryHandsFocusToTheTitleWhoseConfirmCloses() {
        val activity = launch()
        // With nothing typed, delete moves focus to the title instead of removing a digit.
        activity.pressPickerItem(DELETE_ITEM)
        assertTrue(activity.findViewById<View>(R.id.cblv_title).isFocused)
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(activity.isFinishing)
        // This is the value parseResult gives for RESULT_CANCELED, so closing from the title
        // reports a cancel.
        assertEquals(VerifyPinResultType.NoMatchRequestOrResultCode, activity.result())
    }

    @Test
    fun parseResultTellsCancelAndMissingExtraApart() {
        assertEquals(VerifyPinResultType.NoMatchRequestOrResultCode, VerifyPinResultType.parseResult(Activity.RESULT_CANCELED, Intent()))
        // RESULT_OK without the extra, and on the next line with an empty PIN, both decode to
        // Error rather than Success.
        assertEquals(VerifyPinResultType.Error, VerifyPinResultType.parseResult(Activity.RESULT_OK, Intent()))
        assertEquals(
            VerifyPinResultType.Error,
            VerifyPinResultType.parseResult(
                Activity.RESULT_OK,
                Intent().putExtra(VerifyPinResultType.EXTRA_VERIFY_PIN_RESULT, VerifyPinResultType.Success(""))
            )
        )
    }

    @Test
    fun tipsCloseOnExitAndOnSimRemoval() {
        SimUnavailableTipsActivity.launch(caller)
        val intent = shadowOf(caller).nextStartedActivity
        val tips = Robolectric.buildActivity(SimUnavailableTipsActivity::class.java, intent).setup().get()
        tips.findViewById<View>(R.id.tv_exit).requestFocus()
        tips.press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(tips.isFinishing)

        val removed = Robolectric.buildActivity(SimUnavailableTipsActivity::class.java, intent).setup().get()
        // A SIM removal broadcast; idle lets the tips screen's receiver run before the check.
        removed.sendBroadcast(Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"))
        idle()
        assertTrue(removed.isFinishing)
    }
}
