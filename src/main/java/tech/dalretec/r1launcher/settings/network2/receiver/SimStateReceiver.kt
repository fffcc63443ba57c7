/*
 * Listens for the SIM state broadcast and maps its state extra to one of four listener calls.
 * register builds, registers and returns a receiver, which must be kept so it can be passed to
 * unregister later.
 */
package tech.dalretec.r1launcher.settings.network2.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class SimStateReceiver(
    private val onSimStateListener: OnSimStateListener
) : BroadcastReceiver() {

    companion object {
        private const val ACTION_SIM_STATE_CHANGED = "android.intent.action.SIM_STATE_CHANGED"

        fun register(
            context: Context,
            onSimStateListener: OnSimStateListener
        ): SimStateReceiver {
            val receiver = SimStateReceiver(onSimStateListener)
            context.registerReceiver(receiver, IntentFilter(ACTION_SIM_STATE_CHANGED))

            return receiver
        }

        fun unregister(
            context: Context,
            receiver: SimStateReceiver
        ) {
            context.unregisterReceiver(receiver)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ACTION_SIM_STATE_CHANGED) return
        // Only ABSENT, LOADED, and LOCKED with a PIN or PUK reason reach the listener. Any other
        // state, a LOCKED with another reason, or a missing extra is dropped without a call.
        when (intent.getStringExtra("ss")) {
            "ABSENT" -> onSimStateListener.onSimStateChangeToAbsent()
            "LOADED" -> onSimStateListener.onSimStateChangeToLoaded()
            "LOCKED" -> when (intent.getStringExtra("reason")) {
                "PIN" -> onSimStateListener.onSimStateChangeToLockedWithPin()
                "PUK" -> onSimStateListener.onSimStateChangeToLockedWithPuk()
            }
        }
    }

    interface OnSimStateListener {
        fun onSimStateChangeToAbsent()

        fun onSimStateChangeToLockedWithPin()

        fun onSimStateChangeToLockedWithPuk()

        fun onSimStateChangeToLoaded()
    }
}
