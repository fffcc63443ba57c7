/*
 * Helpers for the first-run steps: dp conversion from the system density, swapping the fragment in
 * the content view, and the side button key test.
 */
package tech.dalretec.r1launcher.initstep.utils

import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Rounds to the nearest pixel, using the system density rather than an activity's. For example,
 * 12.dp at density 2.0 gives 24.5, which truncates to 24.
 */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

/**
 * Shows [fragment], with [args], in the activity's content view.
 */
fun gotoFragment(activity: FragmentActivity, fragment: Fragment, args: Bundle? = null) {
    if (args != null) {
        fragment.arguments = args
    }
    activity.supportFragmentManager.beginTransaction()
        .replace(android.R.id.content, fragment)
        .commit()
}

object Constants {
    fun isSideButtonKeyCode(keyCode: Int): Boolean = keyCode == KeyEvent.KEYCODE_F1
}
