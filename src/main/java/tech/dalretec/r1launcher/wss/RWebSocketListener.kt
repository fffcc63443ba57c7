/*
 * Logs the open, text message, close and failure events of an OkHttp WebSocket; subclasses
 * override these to act on them.
 */
package tech.dalretec.r1launcher.wss

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import tech.dalretec.common.utils.RLog

/**
 * The base listener of the app's WebSockets: logs each event and answers a close from the server.
 */
open class RWebSocketListener : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
        RLog.d("WebSocket open: ${response.code}")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        RLog.d("WebSocket message: $text")
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Answers the peer's close with the normal close code 1000, so OkHttp can finish the close
        // handshake and then call onClosed.
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        RLog.d("WebSocket closed: $code $reason")
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        RLog.e("WebSocket failure", t)
    }
}
