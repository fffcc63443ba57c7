package tech.dalretec.r1launcher.utils

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import tech.dalretec.r1launcher.initstep.utils.Constants

/**
 * A press of a confirm key on a view, with that key's event.
 */
class SafeClickableView(private val event: KeyEvent) {
    fun isKeyActionDown(): Boolean = event.action == KeyEvent.ACTION_DOWN

    fun accessToKeyEvent(): KeyEvent = event
}

fun interface OnSafeConfirmKeyListener {
    fun onConfirmKey(safeClickableView: SafeClickableView): Boolean
}

/**
 * Runs [block] for each event of a confirm key (the side button, DPAD_CENTER or ENTER) on this
 * view; a press under 300 ms after the last one is dropped with its events. The block's result
 * tells whether the event is consumed.
 */
fun View.setOnSafeConfirmKeyListener(block: OnSafeConfirmKeyListener) {
    var lastPressTime: Long? = null
    var pressAccepted = false
    setOnKeyListener { _, keyCode, event ->
        if (!Constants.isSideButtonKeyCode(keyCode)
            && keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
        ) {
            return@setOnKeyListener false
        }
        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            val now = SystemClock.elapsedRealtime()
            pressAccepted = lastPressTime.let { it == null || now - it >= 300 }
            if (pressAccepted) lastPressTime = now
        }
        !pressAccepted || block.onConfirmKey(SafeClickableView(event))
    }
}

/**
 * Runs [block] once for each confirm key press on this view, when the key is released.
 */
fun View.setOnSafeConfirmKeyListener(block: () -> Unit) {
    setOnSafeConfirmKeyListener(OnSafeConfirmKeyListener { safeClickableView ->
        if (!safeClickableView.isKeyActionDown()) block()
        true
    })
}
