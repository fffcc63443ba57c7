package tech.dalretec.r1launcher.wss.rtc

import tech.dalretec.common.utils.RLog

/**
 * Stand-in for the RTC audio stream, which is the assistant server's side of the larger program
 * and not rebuilt here: it only logs the call.
 */
object RTCNetworkManager {
    fun pausePlay() {
        RLog.d("RTCNetworkManager.pausePlay")
    }
}
