package tech.dalretec.r1launcher.settings.holder

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The holder of item_settings_common_setting.
 */
class CommonSettingHolder(view: View) : BaseViewHolder(view)
