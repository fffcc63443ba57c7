package tech.dalretec.r1launcher.settings.holder

import android.provider.Settings
import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import tech.dalretec.r1launcher.AppConfig
import tech.dalretec.r1launcher.settings.ItemsImpl

/**
 * A settings row's holder, bound to its item.
 */
abstract class BaseHolder(itemView: View) : BaseViewHolder(itemView) {

    protected var item: ItemsImpl? = null

    fun setModelToHolder(item: ItemsImpl) {
        this.item = item
    }

    abstract fun onBind(item: ItemsImpl)
}

/**
 * Applies the stored automatic time zone flag to the system setting.
 */
fun enableAutoTimeZone() {
    Settings.Global.putInt(
        AppConfig.appContext.contentResolver,
        Settings.Global.AUTO_TIME_ZONE,
        if (AppConfig.isAutoTimeZone()) 1 else 0
    )
}
