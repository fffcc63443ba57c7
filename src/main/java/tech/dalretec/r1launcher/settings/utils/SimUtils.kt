/*
 * Wraps SIM PIN operations and SIM-state checks around TelephonyManager, reaching PIN methods by
 * reflection. Each public function first gets a TelephonyManager through getTelephonyManager.
 * State checks compare its simState with a constant. PIN calls invoke a method looked up by name
 * and pass the returned object to convertSystemPinResultToAppModel, which maps it to the sealed
 * PinResult. No state is kept between calls, so the functions can be called in any order.
 */
package tech.dalretec.r1launcher.settings.utils

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import java.lang.reflect.InvocationTargetException
import tech.dalretec.common.utils.RLog

object SimUtils {

    @SuppressLint("PrivateApi")
    private fun convertSystemPinResultToAppModel(systemPinResult: Any?): PinResult {
        return runCatching {
            val classPinResult = Class.forName("android.telephony.PinResult")
            val getResultMethod = classPinResult.getDeclaredMethod("getResult").apply {
                isAccessible = true
            }
            val getResult = getResultMethod.invoke(systemPinResult) as Int

            val getAttemptsRemainingMethod = classPinResult.getDeclaredMethod("getAttemptsRemaining").apply {
                isAccessible = true
            }
            val getAttemptsRemaining = getAttemptsRemainingMethod.invoke(systemPinResult) as Int
            PinResult.convert(
                result = getResult,
                attemptsRemaining = getAttemptsRemaining
            )
        }.onFailure {
            RLog.e("convertSystemPinResultToAppModel", it)
        }.getOrDefault(PinResult.Aborted)
    }

    @SuppressLint("MissingPermission")
    private fun getTelephonyManager(context: Context): TelephonyManager? {
        return runCatching {
            context.getSystemService(TelephonyManager::class.java)
        }.getOrNull()
    }

    /**
     * Invokes changeIccLockPin(oldPin, newPin) by reflection. Exceptions from the lookup and the
     * invocation are not caught here and reach the caller. Errors raised inside the invoked method
     * arrive wrapped in InvocationTargetException. A missing TelephonyManager gives Failure(-1)
     * without invoking anything.
     */
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun changePin(context: Context, oldPin: String, newPin: String): PinResult {
        val telephonyManager = getTelephonyManager(context) ?: return PinResult.Failure(-1)

        val methodName = "changeIccLockPin"
        val methodChangeIccLockPin = TelephonyManager::class.java.getDeclaredMethod(
            methodName,
            String::class.java,
            String::class.java
        ).apply {
            isAccessible = true
        }
        val result = methodChangeIccLockPin.invoke(
            telephonyManager,
            oldPin,
            newPin
        ).let {
            convertSystemPinResultToAppModel(it)
        }
        RLog.d("changePin, result: $result")
        return result
    }

    fun getPinRemainingAttempts(context: Context): Int {
        // Supplies an empty PIN and reads the remaining attempts only from a Failure result.
        // Success, Incorrect and Aborted all give 0.
        return when (val result = unlockSimPin(context, "")) {
            is PinResult.Failure -> result.attemptsRemaining
            else -> 0
        }
    }

    fun isSimCardExist(context: Context): Boolean {
        val telephonyManager = getTelephonyManager(context)
        // A null TelephonyManager makes the left side null, which differs from SIM_STATE_ABSENT,
        // so the result is then true.
        val result = telephonyManager?.simState != TelephonyManager.SIM_STATE_ABSENT
        RLog.d("isSimCardExist: $result")
        return result
    }

    fun isSimCardLoaded(context: Context): Boolean {
        // Reads the SIM_STATE_LOADED constant by reflection and uses 10 when the field cannot be
        // read.
        val simStateLoaded = runCatching {
            val fieldSimStateLoaded = TelephonyManager::class.java.getDeclaredField("SIM_STATE_LOADED").also {
                it.isAccessible = true
            }
            fieldSimStateLoaded.get(TelephonyManager::class.java) as Int
        }.getOrDefault(10)

        val telephonyManager = getTelephonyManager(context)
        // Unlike isSimCardExist, a null TelephonyManager gives false here, because null never
        // equals an Int.
        val result = telephonyManager?.simState == simStateLoaded
        RLog.d("isSimCardLoaded: $result")
        return result
    }

    fun isSimCardPermanentlyDisabled(context: Context): Boolean {
        val telephonyManager = getTelephonyManager(context)
        val result = telephonyManager?.simState == TelephonyManager.SIM_STATE_PERM_DISABLED
        RLog.d("isSimCardPermanentlyDisabled: $result")
        return result
    }

    fun isSimCardReady(context: Context): Boolean {
        val telephonyManager = getTelephonyManager(context)
        val result = telephonyManager?.simState == TelephonyManager.SIM_STATE_READY
        RLog.d("isSimCardLoaded: $result")
        return result
    }

    fun isSimCardRequiredPin(context: Context): Boolean {
        val telephonyManager = getTelephonyManager(context)
        val result = telephonyManager?.simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
        RLog.d("isSimCardRequiredPin: $result")
        return result
    }

    fun isSimCardRequiredPuk(context: Context): Boolean {
        val telephonyManager = getTelephonyManager(context)
        val result = telephonyManager?.simState == TelephonyManager.SIM_STATE_PUK_REQUIRED
        RLog.d("isSimCardRequiredPuk: $result")
        return result
    }

    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun isSimLockEnabled(context: Context): Boolean {
        val telephonyManager = getTelephonyManager(context) ?: return false

        val methodName = "isIccLockEnabled"
        val methodIsIccLockEnabled = TelephonyManager::class.java.getDeclaredMethod(methodName).apply {
            isAccessible = true
        }
        val result = methodIsIccLockEnabled.invoke(telephonyManager) as Boolean
        RLog.d("isIccLockEnabled, result: $result")

        return (result || isSimCardRequiredPin(context)).also {
            RLog.d("isSimLockEnabled, result: $it")
        }
    }

    /**
     * Turns the SIM PIN lock on or off through setIccLockEnabled(targetStatus, pin). As in
     * changePin, reflection exceptions propagate to the caller.
     */
    fun switchSimPinLock(context: Context, targetStatus: Boolean, pin: String): PinResult {
        val telephonyManager = getTelephonyManager(context) ?: return PinResult.Failure(-1)

        val methodName = "setIccLockEnabled"
        val methodSetIccLockEnabled = TelephonyManager::class.java.getDeclaredMethod(
            methodName,
            Boolean::class.java,
            String::class.java
        ).apply {
            isAccessible = true
        }
        val result = methodSetIccLockEnabled.invoke(
            telephonyManager,
            targetStatus,
            pin
        ).let {
            convertSystemPinResultToAppModel(it)
        }
        RLog.d("switchSimPinLock, result: $result, targetStatus: $targetStatus")
        return result
    }

    @SuppressLint("MissingPermission")
    fun unlockSimPin(context: Context, pin: String): PinResult {
        val telephonyManager = getTelephonyManager(context) ?: return PinResult.Failure(-1)
        val methodName = "supplyIccLockPin"
        val methodSupplyIccLockPin = TelephonyManager::class.java.getDeclaredMethod(
            methodName,
            String::class.java
        ).apply {
            isAccessible = true
        }
        val result = methodSupplyIccLockPin.invoke(
            telephonyManager,
            pin
        ).let {
            convertSystemPinResultToAppModel(it)
        }
        RLog.d("lockSimPin, result: $result")
        return result
    }


    /**
     * App-side form of a PIN result. value keeps the numeric code each subtype is built from, and
     * Incorrect and Failure also carry the attempts count.
     */
    sealed class PinResult(val value: Int) {
        data object Success : PinResult(PIN_RESULT_SUCCESS)
        data class Incorrect(val attemptsRemaining: Int) : PinResult(PIN_PASSWORD_INCORRECT)
        data class Failure(val attemptsRemaining: Int) : PinResult(PIN_GENERAL_FAILURE)
        data object Aborted : PinResult(PIN_OPERATION_ABORTED)

        companion object {

            /**
             * Maps a numeric code to a subtype: for example, 1 with 2 attempts becomes
             * Incorrect(2). Codes outside 0 to 3 throw IllegalArgumentException, which
             * convertSystemPinResultToAppModel turns into Aborted.
             */
            fun convert(result: Int, attemptsRemaining: Int): PinResult {
                RLog.d("PinResult.convert, result: $result, attemptsRemaining: $attemptsRemaining")
                return when (result) {
                    PIN_RESULT_SUCCESS -> Success
                    PIN_PASSWORD_INCORRECT -> Incorrect(attemptsRemaining)
                    PIN_GENERAL_FAILURE -> Failure(attemptsRemaining)
                    PIN_OPERATION_ABORTED -> Aborted
                    else -> throw IllegalArgumentException("PinResult type no match, result = $result")
                }
            }

            /**
             * convert compares the raw reflected code against these values. If they differed from
             * the codes the system returns, results would go to the wrong subtype or end as
             * Aborted.
             */
            const val PIN_RESULT_SUCCESS = 0
            const val PIN_PASSWORD_INCORRECT = 1
            const val PIN_GENERAL_FAILURE = 2
            const val PIN_OPERATION_ABORTED = 3
        }
    }
}
