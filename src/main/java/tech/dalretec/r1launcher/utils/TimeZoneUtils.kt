/*
 * Wraps java.util.TimeZone for listing zone IDs and reading the default one. It also sets the
 * device zone by turning off automatic time zone in global settings, applying the ID through
 * AlarmManager and recording the change in AppConfig.hasSetTimeZone.
 */
package tech.dalretec.r1launcher.utils

import android.app.AlarmManager
import android.content.Context
import android.provider.Settings
import java.util.TimeZone
import tech.dalretec.r1launcher.AppConfig

object TimeZoneUtils {
    fun getAvilableTimeZone(): List<String> {
        return TimeZone.getAvailableIDs().toList()
    }

    fun getDefaultTimeZone(): String {
        return TimeZone.getDefault().id
    }

    fun setDeviceTimeZone(timeZoneId: String) {
        // Automatic time zone is disabled first so a network-provided zone does not replace the
        // manual choice.
        Settings.Global.putInt(
            AppConfig.appContext.contentResolver,
            Settings.Global.AUTO_TIME_ZONE,
            0
        )
        val alarmManager =
            AppConfig.appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.setTimeZone(timeZoneId)
        AppConfig.hasSetTimeZone = true
    }
}
