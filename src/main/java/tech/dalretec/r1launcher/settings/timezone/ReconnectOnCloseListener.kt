/*
 * Reacts to a WebSocket closing by running the base listener's close handling, then asking
 * WebSocketManager to connect again.
 */
package tech.dalretec.r1launcher.settings.timezone

import okhttp3.WebSocket
import tech.dalretec.r1launcher.wss.RWebSocketListener
import tech.dalretec.r1launcher.wss.WebSocketManager

class ReconnectOnCloseListener : RWebSocketListener() {

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        WebSocketManager.connect()
    }

}
