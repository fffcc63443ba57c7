package tech.dalretec.r1launcher

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import org.robolectric.Shadows.shadowOf
import java.time.Duration

fun idle(millis: Long = 0) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/**
 * Presses and releases a key once the screens' 300 ms between presses and their animations are over.
 */
fun Activity.press(keyCode: Int) {
    idle(700)
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    idle(700)
}

/**
 * Enters each digit on the PIN picker, which stands on 0: down to the digit, the side button, and up again.
 */
fun Activity.enterDigits(pin: String) {
    for (digit in pin.map { it - '0' }) {
        repeat(digit) { press(KeyEvent.KEYCODE_DPAD_DOWN) }
        press(KeyEvent.KEYCODE_F1)
        repeat(digit) { press(KeyEvent.KEYCODE_DPAD_UP) }
    }
}

/** The picker's OK item is one up from 0, its delete item two up. */
fun Activity.pressPickerItem(stepsUp: Int) {
    repeat(stepsUp) { press(KeyEvent.KEYCODE_DPAD_UP) }
    press(KeyEvent.KEYCODE_F1)
}

const val OK_ITEM = 1
const val DELETE_ITEM = 2
