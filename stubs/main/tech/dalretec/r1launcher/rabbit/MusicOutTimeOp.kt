package tech.dalretec.r1launcher.rabbit

import tech.dalretec.common.utils.RLog

/**
 * Stand-in for the music timing, which is the assistant server's side of the larger program and
 * not rebuilt here: it only logs the call.
 */
object MusicOutTimeOp {
    fun cancleTiming() {
        RLog.d("MusicOutTimeOp.cancleTiming")
    }
}
