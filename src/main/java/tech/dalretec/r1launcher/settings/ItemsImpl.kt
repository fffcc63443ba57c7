/*
 * Contract for a settings entry: the label it shows and the action run when it is chosen.
 */
package tech.dalretec.r1launcher.settings

import android.app.Activity
import android.content.Context

import androidx.annotation.Keep

@Keep
interface ItemsImpl {

    fun getItem(context: Context): String

    fun doAction(activity: Activity)


}
