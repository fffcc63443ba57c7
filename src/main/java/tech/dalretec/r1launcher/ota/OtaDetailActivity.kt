/*
 * Shows OTA detail text full screen in a scrollable view, tinting every " + " in it orange. The
 * companion launch stores the text in a static field, and setStyle reads that field when onCreate
 * runs. A scroll bar view is attached to the ScrollView in onCreate and detached in onDestroy. The
 * confirm key on uvloading closes the screen.
 */
package tech.dalretec.r1launcher.ota

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.base.BaseActivity
import tech.dalretec.r1launcher.utils.setOnSafeConfirmKeyListener
import tech.dalretec.r1launcher.widget.scrollbar.ScrollBarExtView
import tech.dalretec.r1launcher.widget.scrollbar.supporter.ScrollViewSupporter

class OtaDetailActivity : BaseActivity() {
    private lateinit var sbevScrollBar : ScrollBarExtView
    private lateinit var tvContent : TextView
    @SuppressLint("CommitTransaction")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ota_detail)
        tvContent = findViewById<TextView>(R.id.content)

        findViewById<View>(R.id.uvloading).setOnSafeConfirmKeyListener {
            finish()
        }
        setStyle()

        Log.i("detail","setcontent")
        sbevScrollBar = findViewById<ScrollBarExtView>(R.id.sbevScrollBar)
        val scrollView = findViewById<ScrollView>(R.id.svContent)
        sbevScrollBar.attachSupporter(ScrollViewSupporter(scrollView))
        Log.i("detailactivity","detailactivity"+CONTENT)
    }

    override fun onDestroy() {
        sbevScrollBar.detachSupporter()
        super.onDestroy()
    }

    /**
     * Returning false without calling super means no touch event reaches any view here.
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = false

    fun setStyle() {
        val message = SpannableString("\n"+CONTENT)
        var start = 0
        // Each pass finds the next " + " from start and colours its three characters. For "a + b"
        // it spans 2..5 in message, then start becomes 4 and the next search returns -1, ending
        // the loop.
        while (start >= 0) {
            start = CONTENT.indexOf(" + ", start)
            if (start >= 0) {
                val colorSpan = ForegroundColorSpan(getColor(R.color.orange))
                // message starts with a line break, so its indices are one past those of CONTENT
                message.setSpan(colorSpan, start + 1, start + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                start += 3
            }
        }
        tvContent.text = message
    }

    companion object {
        /**
         * This field is shared by all instances and keeps its text across launches until launch
         * replaces it.
         */
        private var CONTENT = ""
        fun launch(activity: Activity,content : String) {
            val intent = Intent(activity, OtaDetailActivity::class.java)
            activity.startActivity(intent)
            CONTENT = content
        }
    }
}
