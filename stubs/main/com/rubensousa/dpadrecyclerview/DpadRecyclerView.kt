package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Stand-in for the D-pad RecyclerView library, which no registry here serves: a vertical
 * RecyclerView with only the members this project calls.
 */
open class DpadRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var pendingSelectedPosition = NO_POSITION

    init {
        layoutManager = LinearLayoutManager(context)
    }

    /**
     * Scrolls to [position] and gives its row the focus once it is laid out.
     */
    fun setSelectedPosition(position: Int) {
        pendingSelectedPosition = position
        scrollToPosition(position)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        if (pendingSelectedPosition != NO_POSITION) {
            findViewHolderForAdapterPosition(pendingSelectedPosition)?.itemView?.requestFocus()
            pendingSelectedPosition = NO_POSITION
        }
    }
}
