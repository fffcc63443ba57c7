/*
 * Binds TimeZoneItems entries to holders, picking each row's holder class from its item and
 * building the holder by reflection. View types are the holder classes' hash codes:
 * getDefItemViewType produces them for each position, and onCreateDefViewHolder maps a type back
 * to the entry with that class.
 */
package tech.dalretec.r1launcher.settings.timezone

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.settings.holder.AutoTimeZoneHolder
import tech.dalretec.r1launcher.settings.holder.BaseHolder
import tech.dalretec.r1launcher.utils.setOnSafeConfirmKeyListener

class TimeZoneAdapter : BaseQuickAdapter<TimeZoneItems, BaseHolder>(0) {

    override fun convert(holder: BaseHolder, item: TimeZoneItems) {
        holder.setModelToHolder(item)
        holder.onBind(item)
        // Only the auto row, bound to an AutoTimeZoneHolder, gets a confirm-key action here; other
        // rows get no listener from this adapter.
        if (item.labelResId == R.string.time_zone_item_auto && holder is AutoTimeZoneHolder) {
            holder.itemView.setOnSafeConfirmKeyListener {
                item.doAction(holder.itemView.context as Activity)
                // Rebinds both rows: the activated look and the manual row's enabled state.
                notifyItemRangeChanged(0, itemCount)
            }
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        // The holder class needs a constructor taking a single View, or getDeclaredConstructor
        // throws; an unmatched view type throws IllegalArgumentException.
        val item = TimeZoneItems.entries.find { it.holderClass.hashCode() == viewType }
        return if (item != null) {
            item.holderClass
                .getDeclaredConstructor(View::class.java)
                .newInstance(item.getItemView(parent)) as BaseHolder
        } else {
            throw IllegalArgumentException("View Type is wrong, viewType = $viewType")
        }
    }

    override fun getDefItemViewType(position: Int): Int {
        return data[position].holderClass.hashCode()
    }

}
