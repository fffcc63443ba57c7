/*
 * Keeps two boolean flags in a private SharedPreferences file named app_config. appContext must be
 * set before any flag is read or written, or the lateinit access throws.
 */
package tech.dalretec.r1launcher

import android.content.Context
import androidx.core.content.edit

/**
 * The app's settings, kept in its SharedPreferences.
 */
object AppConfig {
    lateinit var appContext: Context

    /**
     * Looked up on every access, not cached.
     */
    private val preferences
        get() = appContext.getSharedPreferences("app_config", Context.MODE_PRIVATE)

    var hasSetTimeZone: Boolean
        get() = preferences.getBoolean("has_set_time_zone", false)
        set(value) = preferences.edit { putBoolean("has_set_time_zone", value) }

    fun isAutoTimeZone(): Boolean = preferences.getBoolean("auto_time_zone", false)

    fun setAutoTimeZone(value: Boolean) = preferences.edit { putBoolean("auto_time_zone", value) }
}
