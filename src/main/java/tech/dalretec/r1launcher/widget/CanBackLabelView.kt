/*
 * A text view that can take focus from creation, takes its colours from a state list so they
 * follow its state, and shows the back icon at its start edge.
 */
package tech.dalretec.r1launcher.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import tech.dalretec.r1launcher.R

/**
 * A focusable title with a back mark before its text.
 */
class CanBackLabelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        isFocusable = true
        setTextColor(context.getColorStateList(R.color.label_text))
        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_back, 0, 0, 0)
    }
}
