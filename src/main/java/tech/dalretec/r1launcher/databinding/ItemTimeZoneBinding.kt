package tech.dalretec.r1launcher.databinding

import androidx.appcompat.widget.AppCompatTextView

/**
 * The view binding of item_time_zone, whose root is [root].
 */
class ItemTimeZoneBinding(val root: AppCompatTextView)
