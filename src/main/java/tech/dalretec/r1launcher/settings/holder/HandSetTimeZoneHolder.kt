/*
 * Binds a settings row for setting the time zone by hand, which is enabled only while automatic
 * time zone is off. Focus enlarges the row the same way the automatic row does, but without a
 * style change. The confirm key toggles the automatic setting in AppConfig and then calls
 * enableAutoTimeZone. The class is open, so it can be subclassed.
 */
package tech.dalretec.r1launcher.settings.holder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import tech.dalretec.r1launcher.AppConfig
import tech.dalretec.r1launcher.databinding.ItemTimeZoneBinding
import tech.dalretec.r1launcher.initstep.utils.dp
import tech.dalretec.r1launcher.settings.ItemsImpl
import tech.dalretec.r1launcher.utils.setOnSafeConfirmKeyListener

open class HandSetTimeZoneHolder(itemView: View) : BaseHolder(itemView) {

    private val context = itemView.context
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
                layoutParams = layoutParams.apply {
                    height = if (hasFocus) 36.dp else 29.dp
                }
                // Text size is in sp: 30 when focused and 24 otherwise.
                textSize = (if (hasFocus) 30 else 24).toFloat()

            }
            setOnSafeConfirmKeyListener {
                // Each confirm flips automatic time zone, saves it and shows it as activated.
                val value = !AppConfig.isAutoTimeZone()
                AppConfig.setAutoTimeZone(value)
                this.isActivated = value
                enableAutoTimeZone()
            }
        }
    }

    override fun onBind(item: ItemsImpl) {

        getBinding().root.apply {
            text = item.getItem(context)
            // Enabled is the inverse of the stored flag, so turning automatic time zone on
            // disables this row at its next bind.
            isEnabled = AppConfig.isAutoTimeZone().not()
        }
    }
}
