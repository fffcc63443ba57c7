/*
 * Two time zone rows, each giving its label, holder class and click action. Auto flips the stored
 * automatic flag and writes it to the system setting; HandSet opens the manual zone list.
 */
package tech.dalretec.r1launcher.settings.timezone

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import tech.dalretec.r1launcher.AppConfig
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.settings.ItemsImpl
import tech.dalretec.r1launcher.settings.holder.AutoTimeZoneHolder
import tech.dalretec.r1launcher.settings.holder.BaseHolder
import tech.dalretec.r1launcher.settings.holder.HandSetTimeZoneHolder
import tech.dalretec.r1launcher.settings.holder.enableAutoTimeZone

/**
 * The rows of [TimeZoneFragment], each with its label and the holder that binds it.
 */
enum class TimeZoneItems(
    @StringRes val labelResId: Int,
    val holderClass: Class<out BaseHolder>,
) : ItemsImpl {
    Auto(R.string.time_zone_item_auto, AutoTimeZoneHolder::class.java) {
        override fun doAction(activity: Activity) {
            // The flag must be stored first, because enableAutoTimeZone reads it back from
            // AppConfig; in the other order the system would receive the old value.
            AppConfig.setAutoTimeZone(!AppConfig.isAutoTimeZone())
            enableAutoTimeZone()
        }
    },
    HandSet(R.string.time_zone_item_hand_set, HandSetTimeZoneHolder::class.java) {
        override fun doAction(activity: Activity) {
            TimeZoneSettingListActivity.launch(activity)
        }
    };

    /**
     * Both rows inflate the same layout and differ only through holderClass.
     */
    fun getItemView(parent: ViewGroup): View =
        LayoutInflater.from(parent.context).inflate(R.layout.item_time_zone, parent, false)

    override fun getItem(context: Context): String = context.getString(labelResId)
}
