/*
 * Starts InitStepActivity under Robolectric with a PIN-locked SIM. It then prints the activity,
 * the fragment in the content view, and an indented tree of the visible views that have an app id
 * or text.
 */
package tech.dalretec.r1launcher

import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowTelephonyManager
import tech.dalretec.r1launcher.initstep.InitStepActivity

/**
 * The app's start in its host here: InitStepActivity, started by Robolectric as Android starts
 * the launcher activity, with a SIM that asks for its PIN; prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val telephonyManager = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)
        // Set before the activity is built, because its onCreate picks the first step from the SIM
        // checks.
        Shadow.extract<ShadowTelephonyManager>(telephonyManager).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED)
        val activity = Robolectric.buildActivity(InitStepActivity::class.java).setup().get()
        println("${activity.javaClass.simpleName}, step: " +
            activity.supportFragmentManager.findFragmentById(android.R.id.content)?.javaClass?.simpleName)
        printView(activity.window.decorView, "")
    }

    private fun printView(view: View, indent: String) {
        // A hidden view skips its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Only ids whose top byte is 0x7f, the app package's resources, are printed by name;
        // framework ids and NO_ID print without one.
        val id = if (view.id != View.NO_ID && view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${view.javaClass.simpleName} $id$text")
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { printView(group.getChildAt(it), "$indent  ") } }
    }
}
