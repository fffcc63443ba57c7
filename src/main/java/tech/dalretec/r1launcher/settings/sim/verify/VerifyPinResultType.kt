/*
 * Outcomes of SIM PIN verification, carried in an Intent extra as Serializable values. parseResult
 * turns a result code and data Intent into one of these cases.
 */
package tech.dalretec.r1launcher.settings.sim.verify

import android.app.Activity
import android.content.Intent
import java.io.Serializable
import tech.dalretec.common.utils.RLog

sealed class VerifyPinResultType : Serializable {

    companion object {
        const val EXTRA_VERIFY_PIN_RESULT = "EXTRA_VERIFY_PIN_RESULT"

        fun parseResult(resultCode: Int, data: Intent?): VerifyPinResultType {
            // This check runs before the extra is read. A RESULT_CANCELED code therefore yields
            // NoMatchRequestOrResultCode, even when the data carries Cancel.
            if (data == null || resultCode != Activity.RESULT_OK) return NoMatchRequestOrResultCode
            // If reading throws or the extra is absent, the result is Error.
            return (runCatching {
                data.getSerializableExtra(
                    EXTRA_VERIFY_PIN_RESULT,
                    VerifyPinResultType::class.java
                )
            }.getOrNull()
                ?: Error).also {
                RLog.d("VerifyPinResultType: ${it.javaClass.simpleName}")
                // This is a non-local return from parseResult. A Success with an empty PIN becomes
                // Error, though the log line above still shows Success.
                if (it is Success && it.pinCode.isEmpty()) return Error
            }
        }
    }

    data object NoMatchRequestOrResultCode : VerifyPinResultType()
    data object Error : VerifyPinResultType()
    data object Cancel : VerifyPinResultType()
    data class Success(val pinCode: String) : VerifyPinResultType()
}
