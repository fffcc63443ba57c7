/*
 * Binds a settings row that shows the automatic time zone state as a toggle-styled text item. In
 * onBind, the label comes from ItemsImpl and the activated state from AppConfig. The focus
 * listener set in init enlarges the row and switches its toggle style as focus moves.
 */
package tech.dalretec.r1launcher.settings.holder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import tech.dalretec.r1launcher.AppConfig
import tech.dalretec.r1launcher.databinding.ItemTimeZoneBinding
import tech.dalretec.r1launcher.initstep.utils.dp
import tech.dalretec.r1launcher.settings.ItemsImpl
import tech.dalretec.r1launcher.settings.network2.toFocusedToggleButtonStyle
import tech.dalretec.r1launcher.settings.network2.toUnfocusedToggleButtonStyle

class AutoTimeZoneHolder(itemView: View) : BaseHolder(itemView) {

    private val context = itemView.context
    /**
     * Wraps itemView in a fresh binding on every call, and the cast requires the row's root view
     * to be an AppCompatTextView.
     */
    private fun getBinding() = ItemTimeZoneBinding(itemView as AppCompatTextView)

    init {
        getBinding().root.apply {
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                setPadding(
                    if (hasFocus) 6.dp else 0,
                    0,
                    if (hasFocus) 6.dp else 0,
                    0
                )
                // Reassigning layoutParams makes the view request a new layout, so the change
                // between 29 and 36 dp takes effect.
                layoutParams = layoutParams.apply {
                    height = if (hasFocus) 36.dp else 29.dp
                }
                textSize = (if (hasFocus) 30 else 24).toFloat()
                if (hasFocus) {
                    toFocusedToggleButtonStyle()
                } else {
                    toUnfocusedToggleButtonStyle()
                }
            }


        }
    }

    override fun onBind(item: ItemsImpl) {

        getBinding().root.apply {
            text = item.getItem(context)
            isActivated = AppConfig.isAutoTimeZone()
        }
    }
}
