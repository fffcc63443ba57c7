package tech.dalretec.r1launcher.settings.bluetooth.constant

import android.os.Build
import androidx.annotation.RequiresApi

/** bt minor type whitelist */
@RequiresApi(Build.VERSION_CODES.TIRAMISU)
val availableWhiteListView = arrayListOf(1032, 1048, 1064, 1044, 1040, 1052, 1028, 1344, 1472)
