package E2

import androidx.appcompat.widget.AppCompatTextView

/**
 * The view binding of a time zone row, whose root is [a].
 */
class i_2(@JvmField val a: AppCompatTextView)

typealias h_2 = i_2
