package tech.dalretec.r1launcher.stubs

import android.content.Intent
import android.telephony.PinResult
import android.telephony.TelephonyManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTelephonyManager

/**
 * Stand-in for the SIM card, a device that is not rebuilt here: under Robolectric it answers the
 * hidden PIN calls of TelephonyManager from its own PIN and tries, which a test may set. A right
 * PIN loads the SIM; the last wrong try locks it with its PUK. Each change is broadcast as
 * android.intent.action.SIM_STATE_CHANGED.
 */
@Implements(TelephonyManager::class)
class ShadowSimCard : ShadowTelephonyManager() {

    @Implementation
    protected fun supplyIccLockPin(pin: String): PinResult = checkPin(pin) {}

    @Implementation
    protected fun changeIccLockPin(oldPin: String, newPin: String): PinResult =
        checkPin(oldPin) { Companion.pin = newPin }

    @Implementation
    protected fun setIccLockEnabled(enabled: Boolean, pin: String): PinResult =
        checkPin(pin) { lockEnabled = enabled }

    @Implementation
    protected fun isIccLockEnabled(): Boolean = lockEnabled

    private fun checkPin(pin: String, onSuccess: () -> Unit): PinResult {
        if (pin.isEmpty() || triesLeft == 0) {
            return PinResult(PinResult.PIN_RESULT_TYPE_FAILURE, triesLeft)
        }
        if (pin != Companion.pin) {
            triesLeft--
            if (triesLeft == 0) {
                setSimState(TelephonyManager.SIM_STATE_PUK_REQUIRED)
                sendSimState("LOCKED", "PUK")
            }
            return PinResult(PinResult.PIN_RESULT_TYPE_INCORRECT, triesLeft)
        }
        triesLeft = MAX_TRIES
        onSuccess()
        setSimState(TelephonyManager.SIM_STATE_LOADED)
        sendSimState("LOADED", null)
        return PinResult(PinResult.PIN_RESULT_TYPE_SUCCESS, triesLeft)
    }

    private fun sendSimState(state: String, reason: String?) {
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", state).putExtra("reason", reason)
        )
    }

    companion object {
        private const val MAX_TRIES = 3

        @JvmStatic
        var pin = "1234"

        @JvmStatic
        var triesLeft = MAX_TRIES

        @JvmStatic
        var lockEnabled = true

        /**
         * Robolectric runs no resetter of a shadow named in robolectric.properties: the tests call
         * this before each test.
         */
        fun resetSimCard() {
            pin = "1234"
            triesLeft = MAX_TRIES
            lockEnabled = true
            ShadowTelephonyManager.reset()
        }
    }
}
