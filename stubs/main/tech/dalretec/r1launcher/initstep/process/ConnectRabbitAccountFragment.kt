package tech.dalretec.r1launcher.initstep.process

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import tech.dalretec.r1launcher.R

/**
 * Stand-in for the account step, which belongs to the sign-in service of the larger program and
 * is not rebuilt here: it only shows that the first-run steps reached it.
 */
class ConnectRabbitAccountFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = TextView(requireContext()).apply { setText(R.string.account_step) }
}
