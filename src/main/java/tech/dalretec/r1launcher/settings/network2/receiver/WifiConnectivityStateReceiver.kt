/*
 * Listens for Wi-Fi network-state and connectivity-change broadcasts and passes the state of the
 * network each one carries to a listener. register builds a receiver with a filter for both
 * actions, registers it on the given context and returns it. The caller keeps that instance and
 * later hands it to unregister with the same context.
 */
package tech.dalretec.r1launcher.settings.network2.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager

class WifiConnectivityStateReceiver(
    private val onWifiConnectivityStateListener: OnWifiConnectivityStateListener
) : BroadcastReceiver() {

    companion object {
        /**
         * The filter in register and the check in onReceive both use this list, so the two stay in
         * step.
         */
        private val actions = listOf(
            WifiManager.NETWORK_STATE_CHANGED_ACTION,
            ConnectivityManager.CONNECTIVITY_ACTION
        )

        fun register(
            context: Context,
            onWifiConnectivityStateListener: OnWifiConnectivityStateListener
        ): WifiConnectivityStateReceiver {
            val receiver = WifiConnectivityStateReceiver(onWifiConnectivityStateListener)
            val intentFilter = IntentFilter()
            actions.forEach {
                intentFilter.addAction(it)
            }
            context.registerReceiver(receiver, intentFilter)

            return receiver
        }

        fun unregister(
            context: Context,
            receiver: WifiConnectivityStateReceiver
        ) {
            context.unregisterReceiver(receiver)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Intents with any other action are ignored, even if they reach this receiver.
        if (intent.action !in actions) return
        // The Wi-Fi extra is read first and the connectivity extra second. A broadcast that
        // carries neither is dropped without calling the listener.
        val networkInfo = if (intent.hasExtra(WifiManager.EXTRA_NETWORK_INFO)) {
            intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
        } else if (intent.hasExtra(ConnectivityManager.EXTRA_NETWORK_INFO)) {
            intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
        } else {
            null
        } ?: return
        // The listener gets both the coarse state and the detailed state from the same
        // NetworkInfo.
        onWifiConnectivityStateListener.onWifiConnectivityStateChange(
            networkInfo.state,
            networkInfo.detailedState
        )
    }

    interface OnWifiConnectivityStateListener {
        fun onWifiConnectivityStateChange(
            state: NetworkInfo.State,
            detailedState: NetworkInfo.DetailedState
        )
    }
}
