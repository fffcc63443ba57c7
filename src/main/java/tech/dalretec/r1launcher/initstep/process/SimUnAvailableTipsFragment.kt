/*
 * Shows a tips layout with its next button pre-selected. When a side-button key-up arrives, it
 * asks the host InitStepActivity to open the network connection step in Wi-Fi scan result mode.
 */
package tech.dalretec.r1launcher.initstep.process

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.initstep.InitStepActivity
import tech.dalretec.r1launcher.initstep.OnKeyUpListener
import tech.dalretec.r1launcher.initstep.utils.Constants

class SimUnAvailableTipsFragment :
    Fragment(R.layout.fragment_sim_unavailable_tips),
    OnKeyUpListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val superView = super.onCreateView(inflater, container, savedInstanceState)
        // The safe calls leave the view unchanged when there is no view or no next_button.
        superView?.findViewById<TextView>(R.id.next_button)?.isSelected = true

        return superView
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent) {
        // Other keys are ignored. If the host is not an InitStepActivity, the as? cast yields null
        // and nothing happens.
        if (Constants.isSideButtonKeyCode(keyCode)) {
            (requireActivity() as? InitStepActivity)?.gotoConnectNetwork(
                ConnectNetworkFragment.ShowType.WifiScanResult
            )
        }
    }
}
