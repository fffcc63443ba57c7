/*
 * Fragment whose layout comes from its constructor. onCreateView lets the base class inflate that
 * layout, then sets the title and exit views so either one finishes the host activity on a confirm
 * key.
 */
package tech.dalretec.r1launcher.settings.sim.unavailable

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.utils.setOnSafeConfirmKeyListener
import tech.dalretec.r1launcher.widget.CanBackLabelView

class SimUnavailableTipsFragment : Fragment(R.layout.fragment_sim_unavailable_tips) {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class returns null if no layout is set, so the apply block is skipped. A view
        // that is missing is skipped on its own through the safe call.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            findViewById<CanBackLabelView>(R.id.cbl_title)?.setOnSafeConfirmKeyListener {
                requireActivity().finish()
            }
            findViewById<TextView>(R.id.tv_exit)?.setOnSafeConfirmKeyListener {
                requireActivity().finish()
            }
        }
    }
}
