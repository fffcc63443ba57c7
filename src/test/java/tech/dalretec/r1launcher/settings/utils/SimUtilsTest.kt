/*
 * Checks SimUtils against the SIM shadow. The PIN calls go through ShadowSimCard, which starts at
 * PIN 1234 with 3 tries and the lock on. The state queries read the SIM state a test sets on the
 * telephony shadow, and results come back as SimUtils.PinResult values carrying the tries left.
 */
package tech.dalretec.r1launcher.settings.utils

import android.telephony.TelephonyManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTelephonyManager
import tech.dalretec.r1launcher.stubs.ShadowSimCard

@RunWith(RobolectricTestRunner::class)
class SimUtilsTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun setSimState(state: Int) {
        // ShadowSimCard extends ShadowTelephonyManager, so this reaches the same shadow that
        // answers the PIN calls.
        Shadow.extract<ShadowTelephonyManager>(context.getSystemService(TelephonyManager::class.java)).setSimState(state)
    }

    @Before
    fun resetSimCard() = ShadowSimCard.resetSimCard()

    @Test
    fun pinCallsCountTriesAndChangeThePinAndLock() {
        assertEquals(3, SimUtils.getPinRemainingAttempts(context))
        // Wrong PIN: the tries go from 3 to 2, and the result carries the 2.
        assertEquals(SimUtils.PinResult.Incorrect(2), SimUtils.unlockSimPin(context, "0000"))
        assertEquals(2, SimUtils.getPinRemainingAttempts(context))
        // The right old PIN resets the tries to 3 before 5678 replaces it, so the old 1234 next
        // fails with 2 left again.
        assertEquals(SimUtils.PinResult.Success, SimUtils.changePin(context, "1234", "5678"))
        assertEquals(SimUtils.PinResult.Incorrect(2), SimUtils.unlockSimPin(context, "1234"))
        assertEquals(SimUtils.PinResult.Success, SimUtils.switchSimPinLock(context, targetStatus = false, pin = "5678"))
        assertFalse(SimUtils.isSimLockEnabled(context))
        assertEquals(SimUtils.PinResult.Success, SimUtils.switchSimPinLock(context, targetStatus = true, pin = "5678"))
        assertTrue(SimUtils.isSimLockEnabled(context))
    }

    @Test
    fun simStateQueries() {
        setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertFalse(SimUtils.isSimCardExist(context))
        setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED)
        assertTrue(SimUtils.isSimCardExist(context))
        // PIN_REQUIRED counts as a SIM being present and needing its PIN, not its PUK.
        assertTrue(SimUtils.isSimCardRequiredPin(context))
        assertFalse(SimUtils.isSimCardRequiredPuk(context))
        setSimState(TelephonyManager.SIM_STATE_PERM_DISABLED)
        assertTrue(SimUtils.isSimCardPermanentlyDisabled(context))
        setSimState(TelephonyManager.SIM_STATE_READY)
        assertTrue(SimUtils.isSimCardReady(context))
        setSimState(TelephonyManager.SIM_STATE_LOADED)
        assertTrue(SimUtils.isSimCardLoaded(context))
    }

    @Test
    fun lockIsReportedEnabledWhileTheSimWaitsForItsPin() {
        ShadowSimCard.lockEnabled = false
        setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED)
        // The shadow's lock flag is off, yet a SIM waiting for its PIN is reported as locked.
        assertTrue(SimUtils.isSimLockEnabled(context))
    }

    @Test
    fun resultCodesOutsideTheKnownOnesAreRejected() {
        // Result code 3 maps to Aborted; 7 is outside the known codes, and convert throws with
        // this message.
        assertEquals(SimUtils.PinResult.Aborted, SimUtils.PinResult.convert(3, 0))
        assertEquals(
            "PinResult type no match, result = 7",
            runCatching { SimUtils.PinResult.convert(7, 0) }.exceptionOrNull()?.message
        )
    }
}
