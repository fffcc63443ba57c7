/*
 * Carries the step's mode in its arguments as the enum's ordinal: createArgs writes it and
 * showType reads it back. The fragment therefore has to be created with those arguments before its
 * view is built.
 */
package tech.dalretec.r1launcher.initstep.process

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/**
 * The network step, shown with its [ShowType].
 */
class ConnectNetworkFragment : Fragment() {

    enum class ShowType {
        SelectNetworkType, WifiScanResult
    }

    /**
     * requireArguments throws when there are no arguments; a missing key reads as 0, which is
     * SelectNetworkType.
     */
    val showType: ShowType
        get() = ShowType.entries[requireArguments().getInt(EXTRA_SHOW_TYPE)]

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = TextView(requireContext()).apply { text = showType.name }

    companion object {
        private const val EXTRA_SHOW_TYPE = "EXTRA_SHOW_TYPE"

        fun createArgs(showType: ShowType): Bundle = bundleOf(EXTRA_SHOW_TYPE to showType.ordinal)
    }
}
