/*
 * Lists the device's available time zone IDs under Europe/ and America/ in sorted order, and sets
 * the device time zone to a row's ID when that row is confirmed. Views and adapter are wired in
 * onCreateView. onViewCreated then loads the list and, after a post, focuses the row matching the
 * current default time zone. A global focus listener shifts the list's top margin when focus
 * enters or leaves the back button, and it is removed in onDestroyView.
 */
package tech.dalretec.r1launcher.settings.timezone

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.initstep.utils.dp
import tech.dalretec.r1launcher.utils.TimeZoneUtils
import tech.dalretec.r1launcher.utils.setOnSafeConfirmKeyListener

class TimeZoneSettingListFragment : Fragment(R.layout.fragment_time_zone_settinglist),
    ViewTreeObserver.OnGlobalFocusChangeListener {

    private lateinit var rvList: DpadRecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            val ivBack = findViewById<View>(R.id.iv_back)
            ivBack.setOnSafeConfirmKeyListener {
                activity?.onBackPressed()
            }

            rvList = findViewById<DpadRecyclerView>(R.id.rv_timezone_list)
            rvList.addItemDecoration(
                DpadLinearSpacingDecoration.create(
                    itemSpacing = 7.dp,
                    edgeSpacing = 0,
                ),
            )
            adapter = TimeZoneSettingListAdapter()
            adapter.onConfirmKeyUp = {
                TimeZoneUtils.setDeviceTimeZone(it)
            }
            rvList.adapter = adapter

            viewTreeObserver.addOnGlobalFocusChangeListener(this@TimeZoneSettingListFragment)
        }
    }

    private lateinit var adapter: TimeZoneSettingListAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val list = TimeZoneUtils.getAvilableTimeZone()
            .filter {
                // Prefix matching ignores case, and IDs from all other regions are dropped.
                it.startsWith("Europe/", true)
                        || it.startsWith("America/", true)
            }
            .sorted()
        adapter.setNewInstance(list.toMutableList())
        // Gives -1 when the default zone is not among the filtered IDs.
        val position = list.indexOf(TimeZoneUtils.getDefaultTimeZone())
        rvList.post(PositionScrollRunnable(rvList, position))
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // Focus leaving the back button moves the list down to 44dp, and focus arriving on it
        // pulls the list up to 40dp, so the gap changes by 4dp.
        if (oldFocus?.id == R.id.iv_back) {
            val layoutParams = rvList.layoutParams as? ViewGroup.MarginLayoutParams
            // Returns early when the margin is already at the target, so layoutParams is not
            // reassigned and no new layout is requested.
            if (layoutParams?.topMargin == 44.dp) {
                return
            }

            (rvList.layoutParams as ViewGroup.MarginLayoutParams).also { params ->
                params.topMargin = 44.dp
                // Assigning layoutParams back is what makes the view apply the changed margin.
                rvList.layoutParams = params
            }
        } else if (newFocus?.id == R.id.iv_back) {
            val layoutParams = rvList.layoutParams as? ViewGroup.MarginLayoutParams
            if (layoutParams?.topMargin == 40.dp) {
                return
            }

            (rvList.layoutParams as ViewGroup.MarginLayoutParams).also { params ->
                params.topMargin = 40.dp
                rvList.layoutParams = params
            }
        }
    }

    override fun onDestroyView() {
        // Clear View Listener
        view?.viewTreeObserver?.removeOnGlobalFocusChangeListener(this)

        super.onDestroyView()
    }

    /**
     * Carries the target row into the post, so selection happens after the list has received its
     * new data.
     */
    private class PositionScrollRunnable(
        private val mRvList: DpadRecyclerView,
        private val position: Int,
    ) : Runnable {
        override fun run() {
            mRvList.requestFocus()
            mRvList.setSelectedPosition(position)
        }
    }

}
