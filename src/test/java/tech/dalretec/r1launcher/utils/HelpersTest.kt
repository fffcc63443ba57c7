/*
 * Covers helpers around the launcher: the Wi-Fi state receiver, the speakerphone switch that
 * follows external audio outputs, web socket reconnection, the debounced confirm key listener and
 * the debug log printers. Timed behaviour is driven with idle and a millisecond count. Logged
 * calls are read back from the messages Robolectric recorded under the R1Launcher tag.
 */
package tech.dalretec.r1launcher.utils

import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioPort
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit
import tech.dalretec.r1launcher.extensions.printBundle
import tech.dalretec.r1launcher.extensions.printIntent
import tech.dalretec.r1launcher.extensions.printMethodCallStack
import tech.dalretec.r1launcher.idle
import tech.dalretec.r1launcher.settings.network2.receiver.WifiConnectivityStateReceiver
import tech.dalretec.r1launcher.settings.timezone.ReconnectOnCloseListener
import tech.dalretec.r1launcher.wss.RWebSocketListener
import tech.dalretec.r1launcher.wss.WebSocketManager

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Returns messages only, in the order logged; ShadowLog.clear between steps keeps earlier ones
     * out.
     */
    private fun logs() = ShadowLog.getLogsForTag("R1Launcher").map { it.msg }

    @Test
    fun wifiListenerHearsNetworkStateUntilUnregistered() {
        val heard = mutableListOf<NetworkInfo.State>()
        val listener = object : WifiConnectivityStateReceiver.OnWifiConnectivityStateListener {
            override fun onWifiConnectivityStateChange(state: NetworkInfo.State, detailedState: NetworkInfo.DetailedState) {
                heard += state
            }
        }
        val receiver = WifiConnectivityStateReceiver.register(context, listener)
        val networkInfo = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
        )
        val withInfo = Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, networkInfo)
        context.sendBroadcast(withInfo)
        // This broadcast has no network info extra and is not passed to the listener, so only one
        // state is heard.
        context.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        idle()
        assertEquals(listOf(NetworkInfo.State.CONNECTED), heard)
        WifiConnectivityStateReceiver.unregister(context, receiver)
        // After unregister the same broadcast reaches nobody, and the count stays 1.
        context.sendBroadcast(withInfo)
        idle()
        assertEquals(1, heard.size)
    }

    @Test
    fun externalOutputTurnsSpeakerOffAndItsRemovalTurnsItOnLater() {
        val audioManager = context.getSystemService(AudioManager::class.java)
        val headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()
        // An output device plays sound: the builder leaves its port's role unset.
        ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(headset, "mPort"), "mRole", AudioPort.ROLE_SINK)
        // The app's start found no external output and turns speakerphone on 2 s later.
        idle(2100)
        assertTrue(audioManager.isSpeakerphoneOn)
        shadowOf(audioManager).addOutputDevice(headset, true)
        idle()
        // Adding an external output turns speakerphone off at once.
        assertFalse(audioManager.isSpeakerphoneOn)

        ShadowLog.clear()
        shadowOf(audioManager).removeOutputDevice(headset, true)
        // On removal, the stream pause and music timing cancel are logged at once, but
        // speakerphone waits 2 s: still off at 1900 ms, on after 2100 ms.
        idle(1900)
        assertFalse(audioManager.isSpeakerphoneOn)
        assertTrue("RTCNetworkManager.pausePlay" in logs())
        assertTrue("MusicOutTimeOp.cancleTiming" in logs())
        idle(200)
        assertTrue(audioManager.isSpeakerphoneOn)

        // Replugged within the 2 s: the pending switch leaves speakerphone off.
        shadowOf(audioManager).addOutputDevice(headset, true)
        shadowOf(audioManager).removeOutputDevice(headset, true)
        idle(1000)
        shadowOf(audioManager).addOutputDevice(headset, true)
        idle(1100)
        // With removal at 0 and replug at 1000 ms, speakerphone is still off at 2100 ms.
        assertFalse(audioManager.isSpeakerphoneOn)
    }

    @Test
    fun webSocketConnectsAgainAfterTheServerClosesIt() {
        val server = MockWebServer()
        // The first upgrade closes the socket with normal closure code 1000 as soon as it opens.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
                webSocket.close(1000, "bye")
            }
        }))
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {}))
        server.start()
        try {
            WebSocketManager.url = server.url("/").toString()
            WebSocketManager.listener = ReconnectOnCloseListener()
            WebSocketManager.connect()
            // The first request is the connect; the second arrives only if the listener connects
            // again after the close. Each waits at most 5 s.
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS))
            assertNotNull(server.takeRequest(5, TimeUnit.SECONDS))
        } finally {
            // WebSocketManager's listener and socket are read statically and would outlive this
            // test, so they are restored and closed here.
            WebSocketManager.listener = RWebSocketListener()
            WebSocketManager.webSocket?.cancel()
            server.shutdown()
        }
    }

    @Test
    fun confirmKeyRunsOncePerPressAndDropsPressesUnder300Ms() {
        val view = View(context)
        var runs = 0
        view.setOnSafeConfirmKeyListener { runs++ }
        fun press(keyCode: Int) = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)
            .map { view.dispatchKeyEvent(KeyEvent(it, keyCode)) }
        // Both the down and up of a confirm key are consumed, yet the action runs once per press.
        assertEquals(listOf(true, true), press(KeyEvent.KEYCODE_ENTER))
        idle(200)
        // F1 pressed 200 ms after the first press does not run the action.
        press(KeyEvent.KEYCODE_F1)
        assertEquals(1, runs)
        // At 500 ms a confirm key runs it again, while arrow keys are not consumed at all.
        idle(300)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(2, runs)
        assertEquals(listOf(false, false), press(KeyEvent.KEYCODE_DPAD_DOWN))
    }

    @Test
    fun debugLoggingOfBundleIntentAndCallStack() {
        val bundle = Bundle().apply {
            putString("name", "r1")
            putString("empty", null)
        }
        bundle.printBundle()
        assertTrue("\tname : r1" in logs())
        // A null string value is printed as NULL; each entry is a tab, key, colon and value.
        assertTrue("\tempty : NULL" in logs())

        ShadowLog.clear()
        val intent = Intent("tech.dalretec.TEST").putExtra("count", 2)
        intent.printIntent()
        // printIntent logs the intent itself, then hands its extras to the bundle printer.
        assertEquals(listOf("Printing intent: \n$intent", "Printing intent extras:", "Printing bundle:", "\tcount : 2"), logs())

        ShadowLog.clear()
        printMethodCallStack()
        assertEquals("Printing stack trace:", logs().first())
        // The second line is the frame of this test, the caller of printMethodCallStack.
        assertTrue(logs()[1].startsWith("\tat ${javaClass.name}.debugLoggingOfBundleIntentAndCallStack("))
    }
}
