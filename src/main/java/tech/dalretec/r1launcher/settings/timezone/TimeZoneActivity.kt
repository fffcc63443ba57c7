/*
 * Hosts a TimeZoneFragment filling the activity's content area, and launch starts it from another
 * activity. dispatchTouchEvent returns false without calling super, so touches never reach the
 * views and only key input drives the screen.
 */
package tech.dalretec.r1launcher.settings.timezone

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import tech.dalretec.r1launcher.base.BaseActivity

class TimeZoneActivity : BaseActivity() {

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, TimeZoneActivity::class.java))
        }
    }

    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replace swaps out whatever fragment the content container already holds, leaving a
        // single TimeZoneFragment.
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, TimeZoneFragment(), null)
            .commit()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

}
