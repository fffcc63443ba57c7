/*
 * Sends debug and error lines to the platform log under one fixed tag, and runs a block on the
 * main thread after a delay.
 */
package tech.dalretec.common.utils

import android.os.Handler
import android.os.Looper
import android.util.Log

object RLog {
    private const val TAG = "R1Launcher"

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun e(msg: String, throwable: Throwable) {
        Log.e(TAG, msg, throwable)
    }
}

fun postDelayOnMainThread(delayMillis: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
}
