/*
 * Hosts the first-run steps as fragments that replace each other in the content view, and picks
 * the first step from the SIM checks. Released keys go to whichever step is shown, if it
 * implements OnKeyUpListener. Steps move the flow on by calling the goto methods, and toggle a
 * bottom prompt bar through showBack and hideBack.
 */
package tech.dalretec.r1launcher.initstep

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import tech.dalretec.r1launcher.base.BaseActivity
import tech.dalretec.r1launcher.initstep.process.ConnectNetworkFragment
import tech.dalretec.r1launcher.initstep.process.ConnectRabbitAccountFragment
import tech.dalretec.r1launcher.initstep.process.SimUnAvailableTipsFragment
import tech.dalretec.r1launcher.initstep.process.UnlockSimFragment
import tech.dalretec.r1launcher.initstep.utils.gotoFragment
import tech.dalretec.r1launcher.settings.utils.SimUtils

/**
 * The first-run steps, one at a time, starting on the step that the SIM's state asks for.
 */
class InitStepActivity : BaseActivity() {

    /**
     * Created on first use, which is the addContentView call in onCreate; it stays hidden until
     * showBack.
     */
    private val backTips by lazy {
        TextView(this).apply {
            visibility = View.GONE
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.BLACK)
        }
    }

    /**
     * True only between a showBack call and the next hideBack.
     */
    val isBackShowing: Boolean
        get() = backTips.visibility == View.VISIBLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(
            backTips,
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
        )
        // The PIN check runs first, so a PIN-locked card opens the unlock step whatever the other
        // checks say. A PUK lock or a disabled card opens the tips step, and every other state
        // opens network type selection.
        if (SimUtils.isSimCardRequiredPin(this)) {
            gotoFragment(this, UnlockSimFragment())
        } else if (SimUtils.isSimCardRequiredPuk(this) || SimUtils.isSimCardPermanentlyDisabled(this)) {
            gotoSimUnAvailableTips()
        } else {
            gotoConnectNetwork(ConnectNetworkFragment.ShowType.SelectNetworkType)
        }
    }

    /**
     * Each key that no view takes goes to the shown step.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Only the fragment in the content view is checked. When it implements OnKeyUpListener,
        // the key counts as handled whatever the step does with it.
        val step = supportFragmentManager.findFragmentById(android.R.id.content)
        if (step is OnKeyUpListener) {
            step.onKeyUp(keyCode, event)
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    fun gotoConnectNetwork(showType: ConnectNetworkFragment.ShowType) {
        gotoFragment(this, ConnectNetworkFragment(), ConnectNetworkFragment.createArgs(showType))
    }

    fun gotoSimUnAvailableTips() {
        gotoFragment(this, SimUnAvailableTipsFragment())
    }

    fun gotoConnectRabbitAccount() {
        gotoFragment(this, ConnectRabbitAccountFragment())
    }

    /**
     * The step fragments' views are added to the same content parent after the bar, so
     * bringToFront is what keeps the bar drawn above them.
     */
    fun showBack(@StringRes tips: Int) {
        backTips.setText(tips)
        backTips.visibility = View.VISIBLE
        backTips.bringToFront()
    }

    fun hideBack() {
        backTips.visibility = View.GONE
    }
}
