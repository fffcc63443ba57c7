/*
 * Switches a text view between the focused toggle look, with its own colours and a filled
 * background, and the unfocused look, which has no background.
 */
package tech.dalretec.r1launcher.settings.network2

import android.widget.TextView
import tech.dalretec.r1launcher.R

fun TextView.toFocusedToggleButtonStyle() {
    setTextColor(context.getColorStateList(R.color.toggle_focused_text))
    setBackgroundColor(context.getColor(R.color.toggle_focused_background))
}

fun TextView.toUnfocusedToggleButtonStyle() {
    setTextColor(context.getColorStateList(R.color.toggle_text))
    background = null
}
