/*
 * Shows every TimeZoneItems entry in a key-driven DpadRecyclerView with a back button, and gives
 * focus to the first row. onCreateView wires the views and adapter before onViewCreated fills the
 * data, because both lateinit fields must already be set by then. The global focus listener is
 * added to the root's tree observer and removed in onDestroyView; its callback does nothing.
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
import tech.dalretec.r1launcher.utils.setOnSafeConfirmKeyListener

class TimeZoneFragment : Fragment(R.layout.fragment_time_zone),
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
                // Back is routed through the activity, so it takes the same path as the hardware
                // back key.
                activity?.onBackPressed()
            }

            rvList = findViewById<DpadRecyclerView>(R.id.rv_timezone_list)
            rvList.addItemDecoration(
                DpadLinearSpacingDecoration.create(
                    itemSpacing = 7.dp,
                    edgeSpacing = 0,
                ),
            )
            adapter = TimeZoneAdapter()
            rvList.adapter = adapter

            viewTreeObserver.addOnGlobalFocusChangeListener(this@TimeZoneFragment)
        }
    }

    private lateinit var adapter: TimeZoneAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.setNewInstance(TimeZoneItems.entries.toMutableList())
        // Posted so the list can take the new items before focus is requested and row 0 is
        // selected.
        rvList.post(FocusRunnable(rvList))
    }

    override fun onResume() {
        super.onResume()

        // Rebinds every row on each resume, so rows pick up any state that changed while the
        // screen was away.
        adapter.notifyDataSetChanged()
    }

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        // Nothing to do..
    }

    override fun onDestroyView() {
        // Clear View Listener
        view?.viewTreeObserver?.removeOnGlobalFocusChangeListener(this)

        super.onDestroyView()
    }

    private class FocusRunnable(private val mRvList: DpadRecyclerView) : Runnable {
        override fun run() {
            mRvList.requestFocus()
            mRvList.setSelectedPosition(0)
        }
    }

}
