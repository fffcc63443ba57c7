/*
 * Collects a SIM PIN one digit at a time through a number picker that is driven by D-pad up/down
 * and side-button key-up events, then either hands the PIN back to the activity or checks it
 * through SimUtils. onAttach reads the launch and verify modes from the arguments that createArgs
 * builds. onCreateView binds the views and listeners, and key events funnel into
 * handleNumberPickEvent, which deletes a digit, confirms the PIN, or asks the picker to confirm
 * its item. The picker reports chosen digits back through onConfirmItem. The digit list, the
 * single tips animator (which blocks input while it runs) and the string id kept in tvTips.tag are
 * the state these paths share.
 */
package tech.dalretec.r1launcher.settings.sim.verify

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.initstep.utils.Constants
import tech.dalretec.r1launcher.initstep.widget.NumberPickerView
import tech.dalretec.r1launcher.settings.sim.unavailable.SimUnavailableTipsActivity
import tech.dalretec.r1launcher.settings.sim.verify.VerifySimPinActivity.LaunchMode
import tech.dalretec.r1launcher.settings.sim.verify.VerifySimPinActivity.VerifyMode
import tech.dalretec.r1launcher.settings.utils.SimUtils
import tech.dalretec.r1launcher.utils.setOnSafeConfirmKeyListener
import tech.dalretec.r1launcher.widget.CanBackLabelView

/**
 * Acts as the picker's listener, so the picker can ask how many digits are entered and report each
 * confirmed item.
 */
class VerifySimPinFragment : Fragment(R.layout.fragment_verify_sim_pin),
    NumberPickerView.OnNumberPickerListener {

    private lateinit var cblvTitle: CanBackLabelView

    private lateinit var numberPickerView: NumberPickerView

    private lateinit var tvTips: TextView

    internal lateinit var tvTips2: TextView

    private lateinit var llTipsContainer: LinearLayout

    /**
     * The one tips fade that may be in flight; while it runs, onConfirmItem and
     * handleNumberPickEvent ignore input, and each animation's end listener sets it back to null.
     */
    internal var animator: ValueAnimator? = null

    /**
     * Entered digits in order; joined with "" they form the PIN, and they are cleared after a
     * wrong PIN and when the view is destroyed.
     */
    private val enteredCharacterContainer = mutableListOf<String>()

    /**
     * elapsedRealtime of the last key accepted by handleNumberPickEvent, used for a 300 ms
     * debounce.
     */
    private var lastTimeClicked = 0L

    private lateinit var launchMode: LaunchMode

    private lateinit var verifyMode: VerifyMode

    @Suppress("DEPRECATION")
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Arguments hold enum ordinals as written by createArgs; missing arguments or a missing
        // key fall back to NewVerify and VerifyPin.
        val launchModeId = arguments?.getInt(VerifySimPinActivity.EXTRA_LAUNCH_MODE, LaunchMode.NewVerify.ordinal)
            ?: LaunchMode.NewVerify.ordinal
        launchMode = LaunchMode.entries[launchModeId]

        val verifyModeId = arguments?.getInt(VerifySimPinActivity.EXTRA_VERIFY_MODE, VerifyMode.VerifyPin.ordinal)
            ?: VerifyMode.VerifyPin.ordinal
        verifyMode = VerifyMode.entries[verifyModeId]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Sets the first tip text; setTextToTipsView also stores the string id in the tag, which
        // onConfirmItem checks to decide whether to fade the tips out.
        when (launchMode) {
            LaunchMode.NewVerify, LaunchMode.TogglePinOn, LaunchMode.TogglePinOff -> {
                setTextToTipsView(R.string.sim_pin_verify_tips)
                tvTips2.setText(R.string.sim_pin_verify_tips_2)
            }

            LaunchMode.ReVerifyAtIncorrect -> {
                setTextToTipsView(R.string.sim_pin_incorrect_tips)
                tvTips2.setText(R.string.sim_pin_re_input_tips)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // super.onCreateView inflates the layout given to the constructor; every view is bound
        // here, before onViewCreated writes the tips.
        return super.onCreateView(inflater, container, savedInstanceState)?.apply {
            // When the root gains focus, the picker is marked selected at once and gets focus 500
            // ms later.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    numberPickerView.isSelected = true
                    numberPickerView.postDelayed({
                        numberPickerView.requestFocus()
                    }, 500)
                }
            }

            cblvTitle = findViewById(R.id.cblv_title)
            // The key event is wrapped as KEYCODE_F1 and goes through handleNumberPickEvent, so it
            // meets the same debounce, animation and side-button checks; with no digits entered
            // the activity is closed instead.
            cblvTitle.setOnSafeConfirmKeyListener { safeClickableView ->
                val isKeyActionDown = safeClickableView.isKeyActionDown()
                if (isKeyActionDown) {
                    // 假设把PIN码输入了一位，那按一下返回键，需要去掉那一位，选择焦点也回到底部
                    if (enteredCharacterContainer.isNotEmpty()) {
                        handleNumberPickEvent(KeyEvent.KEYCODE_F1, safeClickableView.accessToKeyEvent())
                    } else {
                        requireActivity().finish()
                    }
                    // Only key-down is consumed; key-up returns false.
                    true
                } else {
                    false
                }
            }

            numberPickerView = findViewById(R.id.number_picker_view)
            // Digits and scrolling react on ACTION_UP only; other actions are not consumed.
            numberPickerView.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_UP) {
                    handleNumberPickEvent(keyCode, event)
                    true
                } else {
                    false
                }
            }
            numberPickerView.setOnNumberPickerListener(this@VerifySimPinFragment)

            tvTips = findViewById(R.id.tv_tips)

            tvTips2 = findViewById(R.id.tv_tips_2)

            llTipsContainer = findViewById(R.id.ll_tips_container)
        }
    }

    override fun getCurrentLengthToNumberPicker(): Int {
        return enteredCharacterContainer.size
    }

    /**
     * Called by the picker with a chosen digit, and by the delete path with "" so that no digit is
     * added. A digit that arrives while the animator runs is dropped.
     */
    override fun onConfirmItem(text: String) {
        if (animator?.isRunning == true) {
            return
        }

        if ("" != text) {
            enteredCharacterContainer.add(text)
        }

        // Fades the tips only while a full tip is marked in the tag. Setting the tag to 0 means
        // later digits skip the fade. Example: the first digit sees sim_pin_verify_tips and fades
        // alpha from its current value to 0 over 300 ms. The second digit sees tag 0 and starts
        // nothing.
        if (isEqualTips(R.string.sim_pin_verify_tips)
            || isEqualTips(R.string.sim_pin_incorrect_tips)
        ) {
            // 隐藏TipsViews
            animator?.cancel()
            animator = null

            updateCurrentTipsId(0)
            val container = llTipsContainer
            // Starts from the container's current alpha, so a partly faded container continues
            // without a jump.
            animator = ValueAnimator.ofFloat(container.alpha, 0f).setDuration(300).apply {
                addUpdateListener {
                    container.alpha = it.animatedValue as Float
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // Dropping the listeners and clearing the field lets the next input through.
                    override fun onAnimationEnd(animation: Animator) {
                        removeAllUpdateListeners()
                        removeAllListeners()
                        this@VerifySimPinFragment.animator = null
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
                start()
            }
        }
    }

    /**
     * Clears the digits and the picker's cache, so a recreated view starts empty.
     */
    override fun onDestroyView() {
        enteredCharacterContainer.clear()
        numberPickerView.resetCacheData()
        super.onDestroyView()
    }

    override fun onScroll() {
    }

    private fun handleNumberPickEvent(keyCode: Int, event: KeyEvent) {
        // Keys within 300 ms of the last accepted one are dropped. The timestamp is stored before
        // the animation check, so a key dropped because an animation is running still restarts the
        // window.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < 300L) {
            return
        }
        lastTimeClicked = SystemClock.elapsedRealtime()

        if (animator?.isRunning == true) {
            return
        }

        // Side-button keys act only while the picker is selected. On the delete item with nothing
        // entered, focus moves to the title and the picker is deselected.
        if (Constants.isSideButtonKeyCode(keyCode)) {
            if (numberPickerView.isSelected) {
                if (numberPickerView.isDeleteItem()) {
                    if (enteredCharacterContainer.isEmpty()) {
                        cblvTitle.requestFocus()
                        numberPickerView.clearFocus()
                        numberPickerView.isSelected = false
                    } else {
                        if (numberPickerView.isAvailable()) {
                            numberPickerView.onDelete()
                            enteredCharacterContainer.removeLastOrNull()
                            // 展示tips区域
                            if (enteredCharacterContainer.isEmpty()) {
                                val container = llTipsContainer
                                animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300)
                                    .apply {
                                        addUpdateListener {
                                            container.alpha = it.animatedValue as Float
                                        }

                                        addListener(object : Animator.AnimatorListener {
                                            override fun onAnimationStart(animation: Animator) {
                                                setTextToTipsView(R.string.sim_pin_verify_tips)
                                                tvTips2.setText(R.string.sim_pin_verify_tips_2)
                                            }

                                            override fun onAnimationEnd(animation: Animator) {
                                                removeAllUpdateListeners()
                                                removeAllListeners()
                                                animator = null
                                            }

                                            override fun onAnimationCancel(animation: Animator) {
                                            }

                                            override fun onAnimationRepeat(animation: Animator) {
                                            }

                                        })
                                        start()
                                    }
                            }

                            // Passes "" so that onConfirmItem adds no digit.
                            onConfirmItem("")
                        }
                    }
                } else if (numberPickerView.isOkItem()) {
                    // The confirm item submits whatever digits are entered.
                    handleConfirm()
                } else {
                    if (numberPickerView.isNormalItemInSelectArea()) {
                        numberPickerView.showSelectedConfirmAnimation()
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            numberPickerView.onScrollUp()
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            numberPickerView.onScrollDown()
        }
    }

    /**
     * Returns the joined PIN as a Success extra under EXTRA_VERIFY_PIN_RESULT, then closes the
     * activity.
     */
    private fun verifySimPinToSuccess() {
        requireActivity().setResult(
            Activity.RESULT_OK,
            Intent().putExtra(
                VerifyPinResultType.EXTRA_VERIFY_PIN_RESULT,
                VerifyPinResultType.Success(enteredCharacterContainer.joinToString(""))
            )
        )
        requireActivity().finish()
    }

    /**
     * After a wrong PIN, this shows the given tip, clears the digits, resets the picker and fades
     * the tips in. The tag now holds tipsId, so the next digit fades them out again.
     */
    private fun resetAndShowIncorrect(@StringRes tipsId: Int) {
        setTextToTipsView(tipsId)
        tvTips2.setText(R.string.sim_pin_re_input_tips)
        enteredCharacterContainer.clear()
        numberPickerView.reset()

        val container = llTipsContainer
        animator = ValueAnimator.ofFloat(container.alpha, 1f).setDuration(300).apply {
            addUpdateListener {
                container.alpha = it.animatedValue as Float
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    removeAllUpdateListeners()
                    removeAllListeners()
                    animator = null
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }

            })
            start()
        }
    }

    private fun handleConfirm() {
        // OnlyGetPin returns the entered digits without any SIM call. Otherwise the call depends
        // on the mode: NewVerify and ReVerifyAtIncorrect unlock, and the toggle modes switch the
        // PIN lock on or off with the PIN.
        if (verifyMode == VerifyMode.OnlyGetPin) {
            verifySimPinToSuccess()
        } else {
            val pinCode = enteredCharacterContainer.joinToString("")
            val pinResult = when (launchMode) {
                LaunchMode.NewVerify -> SimUtils.unlockSimPin(requireContext(), pinCode)

                LaunchMode.TogglePinOn -> SimUtils.switchSimPinLock(
                    requireContext(),
                    targetStatus = true,
                    pin = pinCode
                )

                LaunchMode.TogglePinOff -> SimUtils.switchSimPinLock(
                    requireContext(),
                    targetStatus = false,
                    pin = pinCode
                )

                LaunchMode.ReVerifyAtIncorrect -> SimUtils.unlockSimPin(requireContext(), pinCode)
            }
            if (pinResult == SimUtils.PinResult.Success) {
                verifySimPinToSuccess()
            } else if (pinResult is SimUtils.PinResult.Failure) {
                // 进入无法设置页面
                gotoVerifySimPinToUnavailable()
            } else if (pinResult is SimUtils.PinResult.Incorrect) {
                // More than one attempt left allows a retry here. Example: with 3 attempts left
                // the screen resets, but with 1 left it goes straight to the unavailable screen. A
                // result matching none of the three branches leaves the screen unchanged.
                if (pinResult.attemptsRemaining > 1) {
                    resetAndShowIncorrect(R.string.sim_pin_incorrect_tips)
                } else {
                    // 进入无法设置页面
                    gotoVerifySimPinToUnavailable()
                }
            }
        }
    }

    /**
     * Finishes after launching, so going back does not return to this PIN screen.
     */
    private fun gotoVerifySimPinToUnavailable() {
        SimUnavailableTipsActivity.launch(requireContext())
        requireActivity().finish()
    }

    private fun setTextToTipsView(@StringRes stringResId: Int) {
        tvTips.setText(stringResId)
        updateCurrentTipsId(stringResId)
    }

    /**
     * The tag records which tip is shown; 0 marks the tips as hidden, so isEqualTips matches
     * neither tip.
     */
    private fun updateCurrentTipsId(@StringRes stringResId: Int) {
        tvTips.tag = stringResId
    }

    private fun isEqualTips(@StringRes stringResId: Int): Boolean = tvTips.tag == stringResId

    companion object {
        /**
         * Stores ordinals that onAttach turns back into entries, so the value must be a valid
         * ordinal of each enum.
         */
        fun createArgs(
            launchMode: LaunchMode = LaunchMode.NewVerify,
            verifyMode: VerifyMode = VerifyMode.VerifyPin,
        ): Bundle =
            bundleOf(
                VerifySimPinActivity.EXTRA_LAUNCH_MODE to launchMode.ordinal,
                VerifySimPinActivity.EXTRA_VERIFY_MODE to verifyMode.ordinal
            )
    }
}
