package tech.dalretec.r1launcher.extensions

import android.content.Intent
import android.os.Bundle

import tech.dalretec.common.utils.RLog

fun Bundle.printBundle() {
    if (this.isEmpty) RLog.d("Printing bundle: No data")
    else {
        RLog.d("Printing bundle:")
        this.keySet().forEach {
            // A key mapped to null is logged as "NULL" rather than being skipped.
            RLog.d("\t$it : ${this[it] ?: "NULL"}")
        }
    }
}

fun Intent.printIntent() {
    RLog.d("Printing intent: \n$this")
    RLog.d("Printing intent extras:")
    // When the intent has no extras, nothing is logged after the header.
    this.extras?.printBundle()
}

fun printMethodCallStack() {
    RLog.d("Printing stack trace:")
    val stackTrace = Thread.currentThread().stackTrace
    // Drop the frames up to this helper's own, which belong to the stack trace lookup and this helper
    val clearTrace = stackTrace.drop(stackTrace.indexOfFirst { it.methodName == "printMethodCallStack" } + 1)
    clearTrace.forEach { e ->
        RLog.d("\tat ${e.className}.${e.methodName}(${e.fileName}:${e.lineNumber})")
    }
}
