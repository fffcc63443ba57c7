/*
 * Reads the scroll view's visible height, child height and scroll position on demand. Between
 * attach and detach, it calls one callback on every scroll or layout change.
 */
package tech.dalretec.r1launcher.widget.scrollbar.supporter

import android.view.View
import android.widget.ScrollView

/**
 * Tells a scroll bar how far [scrollView] scrolls and when that changes.
 */
class ScrollViewSupporter(private val scrollView: ScrollView) {

    /** The visible height. */
    val extent: Int
        get() = scrollView.height - scrollView.paddingTop - scrollView.paddingBottom

    /** The content's height. */
    val range: Int
        get() = scrollView.getChildAt(0)?.height ?: 0

    val offset: Int
        get() = scrollView.scrollY

    private var onLayoutChangeListener: View.OnLayoutChangeListener? = null

    fun attach(onChanged: () -> Unit) {
        // A view keeps only one scroll change listener, so attach replaces any other listener set
        // there, and detach clears it.
        scrollView.setOnScrollChangeListener { _, _, _, _, _ -> onChanged() }
        onLayoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> onChanged() }
            .also { scrollView.addOnLayoutChangeListener(it) }
    }

    fun detach() {
        scrollView.setOnScrollChangeListener(null)
        scrollView.removeOnLayoutChangeListener(onLayoutChangeListener)
    }
}
