package tech.dalretec.r1launcher.initstep

import android.view.KeyEvent

/**
 * A step of [InitStepActivity] that handles the keys handed up to it.
 */
interface OnKeyUpListener {
    fun onKeyUp(keyCode: Int, event: KeyEvent)
}
