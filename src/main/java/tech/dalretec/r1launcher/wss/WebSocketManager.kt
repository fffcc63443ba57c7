package tech.dalretec.r1launcher.wss

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket

/**
 * Opens the app's WebSocket to [url] with [listener], both set by the caller.
 */
object WebSocketManager {
    lateinit var url: String

    var listener: RWebSocketListener = RWebSocketListener()

    private val client = OkHttpClient()

    var webSocket: WebSocket? = null
        private set

    fun connect() {
        webSocket = client.newWebSocket(Request.Builder().url(url).build(), listener)
    }
}
