package tech.dalretec.r1launcher.settings.bluetooth.constant

import android.bluetooth.BluetoothClass.Device
import android.os.Build
import androidx.annotation.RequiresApi

/** bt minor type whitelist */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
val availableWhiteListView = arrayListOf(
    Device.AUDIO_VIDEO_HANDSFREE, Device.AUDIO_VIDEO_HEADPHONES, Device.AUDIO_VIDEO_HIFI_AUDIO,
    Device.AUDIO_VIDEO_LOUDSPEAKER, Device.AUDIO_VIDEO_MICROPHONE, Device.AUDIO_VIDEO_PORTABLE_AUDIO,
    Device.AUDIO_VIDEO_WEARABLE_HEADSET, Device.PERIPHERAL_KEYBOARD, Device.PERIPHERAL_KEYBOARD_POINTING
)
