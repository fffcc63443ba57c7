/*
 * Keeps sound on the speakerphone only while no external output sink is connected. Each device
 * added or removed event rescans every output through hasExternalAudioDevice, and isSpeakerOn
 * stores the last routing decision so repeated events do not switch again. Switching off the
 * speaker happens at once. Switching on first calls RTCNetworkManager.pausePlay and
 * MusicOutTimeOp.cancleTiming, then sets the speakerphone after a delay.
 */
package tech.dalretec.r1launcher.utils

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import android.media.AudioManager
import tech.dalretec.common.utils.postDelayOnMainThread
import tech.dalretec.r1launcher.rabbit.MusicOutTimeOp
import tech.dalretec.r1launcher.wss.rtc.RTCNetworkManager

class OutputAudioDeviceCallback(val audioManager: AudioManager) : AudioDeviceCallback() {
    /**
     * Null means no decision has been made yet, so the first event applies a route in either
     * direction. The value records what this class last chose, not what AudioManager currently
     * reports.
     */
    var isSpeakerOn: Boolean? = null
    override fun onAudioDevicesAdded(addedDevices: Array<out AudioDeviceInfo>?) {
        adjustOutputDevice()
    }

    override fun onAudioDevicesRemoved(removedDevices: Array<out AudioDeviceInfo>?) {
        adjustOutputDevice()
    }

    private fun adjustOutputDevice() {
        if (hasExternalAudioDevice()) {
            // The speaker is turned off only on a change from true or null, so later events while
            // external devices stay connected do nothing.
            if (isSpeakerOn == true || isSpeakerOn == null) {
                isSpeakerOn = false
                audioManager.isSpeakerphoneOn = false
            }
        } else if (isSpeakerOn == false || isSpeakerOn == null) {
            isSpeakerOn = true
            RTCNetworkManager.pausePlay()
            MusicOutTimeOp.cancleTiming()
            // isSpeakerOn is already true, so events arriving during these 2000 ms do not post a
            // second switch; an external output added meanwhile sets it false, so this one does nothing.
            postDelayOnMainThread(2000) {
                if (isSpeakerOn == true) audioManager.isSpeakerphoneOn = true
            }

        }
    }

    private fun hasExternalAudioDevice(): Boolean {
        val outputDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
        for (device in outputDevices) {
            // One external sink is enough for the method to return true, even if built-in outputs
            // are also listed.
            if (device.isSink && isExternalAudioDevice(device.type)) {
                return true
            }
        }
        return false
    }

    /**
     * Any type not listed here, including the built-in speaker and earpiece, falls through to
     * false and counts as internal.
     */
    private fun isExternalAudioDevice(type: Int): Boolean {
        return when (type) {
            AudioDeviceInfo.TYPE_WIRED_HEADSET, AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
            AudioDeviceInfo.TYPE_LINE_ANALOG, AudioDeviceInfo.TYPE_LINE_DIGITAL,
            AudioDeviceInfo.TYPE_BLUETOOTH_SCO, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
            AudioDeviceInfo.TYPE_HDMI, AudioDeviceInfo.TYPE_HDMI_ARC,
            AudioDeviceInfo.TYPE_USB_DEVICE, AudioDeviceInfo.TYPE_USB_ACCESSORY,
            AudioDeviceInfo.TYPE_DOCK, AudioDeviceInfo.TYPE_AUX_LINE,
            AudioDeviceInfo.TYPE_BUS, AudioDeviceInfo.TYPE_USB_HEADSET,
            AudioDeviceInfo.TYPE_HEARING_AID, AudioDeviceInfo.TYPE_BLE_HEADSET,
            AudioDeviceInfo.TYPE_BLE_SPEAKER, AudioDeviceInfo.TYPE_HDMI_EARC,
            AudioDeviceInfo.TYPE_BLE_BROADCAST, AudioDeviceInfo.TYPE_DOCK_ANALOG -> true

            else -> false
        }
    }
}
