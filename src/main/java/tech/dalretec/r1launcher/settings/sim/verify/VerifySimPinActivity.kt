/*
 * Activity that hosts the SIM PIN fragment. It passes the fragment the launch and verify modes it
 * reads from intent extras, stored there as enum ordinals. While it lives, it watches SIM state:
 * it closes if the SIM is removed and hands off to the unavailable-tips screen if the SIM becomes
 * PUK-locked. The launch entry point decides, from the attempts left, whether to open this
 * activity for a result or to show the tips activity instead.
 */
package tech.dalretec.r1launcher.settings.sim.verify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import tech.dalretec.r1launcher.base.BaseActivity
import tech.dalretec.r1launcher.initstep.utils.gotoFragment
import tech.dalretec.r1launcher.settings.network2.receiver.SimStateReceiver
import tech.dalretec.r1launcher.settings.sim.unavailable.SimUnavailableTipsActivity
import tech.dalretec.r1launcher.settings.utils.SimUtils

class VerifySimPinActivity : BaseActivity(), SimStateReceiver.OnSimStateListener {
    private val verifySimPinFragment: VerifySimPinFragment by lazy { VerifySimPinFragment() }
    private lateinit var simStateReceiver: SimStateReceiver

    enum class LaunchMode {
        NewVerify, ReVerifyAtIncorrect, TogglePinOff, TogglePinOn
    }

    enum class VerifyMode {
        VerifyPin, OnlyGetPin
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ordinal indexes entries directly, so the extra must hold a valid ordinal (0 to 3),
        // as launch writes it. If the extra is missing, NewVerify is used.
        val launchMode = LaunchMode.entries[intent.getIntExtra(
            EXTRA_LAUNCH_MODE,
            LaunchMode.NewVerify.ordinal
        )]
        // Same scheme for VerifyMode: the valid ordinals are 0 and 1, and VerifyPin is the
        // default.
        val verifyMode = VerifyMode.entries[intent.getIntExtra(
            EXTRA_VERIFY_MODE,
            VerifyMode.VerifyPin.ordinal
        )]
        // The receiver is set before the fragment is shown, and onDestroy unregisters it.
        simStateReceiver = SimStateReceiver.register(this, this)
        gotoFragment(
            this, verifySimPinFragment,
            VerifySimPinFragment.createArgs(launchMode, verifyMode)
        )
    }

    override fun onDestroy() {
        SimStateReceiver.unregister(this, simStateReceiver)
        super.onDestroy()
    }

    override fun onSimStateChangeToAbsent() {
        finish()
    }

    override fun onSimStateChangeToLockedWithPin() {

    }

    /**
     * Once the SIM is PUK-locked, PIN entry can no longer help, so the tips screen replaces this
     * one.
     */
    override fun onSimStateChangeToLockedWithPuk() {
        SimUnavailableTipsActivity.launch(this)
        finish()
    }

    override fun onSimStateChangeToLoaded() {

    }

    companion object {
        const val EXTRA_LAUNCH_MODE = "EXTRA_LAUNCH_MODE"
        const val EXTRA_VERIFY_MODE = "EXTRA_VERIFY_MODE"
        /**
         * The caller receives the outcome through its onActivityResult for requestCode, but only
         * when this activity is actually started.
         */
        fun launch(
            activity: Activity,
            requestCode: Int,
            launchMode: LaunchMode = LaunchMode.NewVerify,
            verifyMode: VerifyMode = VerifyMode.VerifyPin
        ) {
            // Only offer PIN entry while more than one attempt remains; otherwise show the unavailable tips
            if (SimUtils.getPinRemainingAttempts(activity) > 1) {
                // For example, with 2 attempts left this activity opens; with 1 or 0 left, the
                // else branch runs.
                activity.startActivityForResult(
                    Intent(activity, VerifySimPinActivity::class.java).putExtras(
                        bundleOf(
                            EXTRA_LAUNCH_MODE to launchMode.ordinal,
                            EXTRA_VERIFY_MODE to verifyMode.ordinal
                        )
                    ),
                    requestCode
                )
            } else {
                // This is a plain start, not one for a result, so the caller gets no result for
                // requestCode on this path.
                SimUnavailableTipsActivity.launch(activity)
            }
        }
    }


}
