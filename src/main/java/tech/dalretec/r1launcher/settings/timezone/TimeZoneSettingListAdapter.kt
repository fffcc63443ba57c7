/*
 * Shows one time zone ID string per row in the common settings layout and passes that row's ID to
 * onConfirmKeyUp when the confirm key fires on it.
 */
package tech.dalretec.r1launcher.settings.timezone

import com.chad.library.adapter.base.BaseQuickAdapter
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.settings.holder.CommonSettingHolder
import tech.dalretec.r1launcher.utils.setOnSafeConfirmKeyListener

class TimeZoneSettingListAdapter : BaseQuickAdapter<String, CommonSettingHolder>(
    R.layout.item_settings_common_setting
) {

    /**
     * Does nothing until the owner assigns a handler.
     */
    var onConfirmKeyUp: (String) -> Unit = {}

    override fun convert(holder: CommonSettingHolder, item: String) {
        holder.setText(R.id.tv_currentTimeZone,item)
        holder.itemView.setOnSafeConfirmKeyListener {
            // Callback
            onConfirmKeyUp(item)
        }
    }
}
