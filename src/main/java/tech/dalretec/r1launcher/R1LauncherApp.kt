/*
 * At process start, gives AppConfig its context before anything can read a flag, then registers an
 * output audio device callback, which runs on the main looper because the handler is null.
 */
package tech.dalretec.r1launcher

import android.app.Application
import android.media.AudioManager
import tech.dalretec.r1launcher.utils.OutputAudioDeviceCallback

class R1LauncherApp : Application() {

    override fun onCreate() {
        super.onCreate()
        AppConfig.appContext = this
        val audioManager = getSystemService(AudioManager::class.java)
        audioManager.registerAudioDeviceCallback(OutputAudioDeviceCallback(audioManager), null)
    }
}
