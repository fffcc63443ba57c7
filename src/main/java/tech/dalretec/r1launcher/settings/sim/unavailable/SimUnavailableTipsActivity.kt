/*
 * Activity that shows the SIM-unavailable tips screen and watches SIM state while it is alive. It
 * closes itself as soon as the SIM is reported absent.
 */
package tech.dalretec.r1launcher.settings.sim.unavailable

import android.content.Context
import android.content.Intent
import android.os.Bundle
import tech.dalretec.r1launcher.base.BaseActivity
import tech.dalretec.r1launcher.initstep.utils.gotoFragment
import tech.dalretec.r1launcher.settings.network2.receiver.SimStateReceiver

class SimUnavailableTipsActivity : BaseActivity(), SimStateReceiver.OnSimStateListener {

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, SimUnavailableTipsActivity::class.java))
        }
    }

    private val simUnavailableTipsFragment: SimUnavailableTipsFragment by lazy { SimUnavailableTipsFragment() }
    private lateinit var simStateReceiver: SimStateReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered before the fragment is shown. It must be set here, because
        // onDestroy reads this lateinit field.
        simStateReceiver = SimStateReceiver.register(this, this)
        gotoFragment(this, simUnavailableTipsFragment)
    }

    override fun onDestroy() {
        // Unregisters the receiver registered in onCreate, before the base class tears down.
        SimStateReceiver.unregister(this, simStateReceiver)
        super.onDestroy()
    }

    /**
     * With no SIM in the slot, the tips no longer apply.
     */
    override fun onSimStateChangeToAbsent() {
        finish()
    }

    /**
     * PIN-locked, PUK-locked and loaded states leave this screen open.
     */
    override fun onSimStateChangeToLockedWithPin() {

    }

    override fun onSimStateChangeToLockedWithPuk() {

    }

    override fun onSimStateChangeToLoaded() {

    }

}
