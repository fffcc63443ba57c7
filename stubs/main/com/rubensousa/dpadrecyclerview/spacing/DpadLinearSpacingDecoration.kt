package com.rubensousa.dpadrecyclerview.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Stand-in for the D-pad RecyclerView library's spacing: [itemSpacing] between rows of a vertical
 * list and [edgeSpacing] before the first and after the last.
 */
class DpadLinearSpacingDecoration private constructor(
    private val itemSpacing: Int,
    private val edgeSpacing: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.top = if (position == 0) edgeSpacing else itemSpacing
        outRect.bottom = if (position == state.itemCount - 1) edgeSpacing else 0
    }

    companion object {
        fun create(itemSpacing: Int, edgeSpacing: Int): DpadLinearSpacingDecoration =
            DpadLinearSpacingDecoration(itemSpacing, edgeSpacing)
    }
}
