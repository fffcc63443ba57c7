/*
 * Collects a SIM PIN one digit at a time from a number picker driven by side-button and D-pad key
 * events, then submits it and routes the setup flow by the result. Digits live in an in-memory
 * list that the picker queries for the current length. A single tracked animator fades the tips
 * area out when typing begins and back in when the entry empties or a PIN is rejected; key and
 * confirm events are ignored while it runs. A SIM state receiver registered on attach and
 * unregistered on detach moves the flow on when the card becomes loaded, absent or PUK-locked.
 */
package tech.dalretec.r1launcher.initstep.process

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import tech.dalretec.r1launcher.R
import tech.dalretec.r1launcher.initstep.InitStepActivity
import tech.dalretec.r1launcher.initstep.OnKeyUpListener
import tech.dalretec.r1launcher.initstep.utils.Constants
import tech.dalretec.r1launcher.initstep.widget.NumberPickerView
import tech.dalretec.r1launcher.settings.network2.receiver.SimStateReceiver
import tech.dalretec.r1launcher.settings.utils.SimUtils

/**
 * Acts as key handler for the hosting activity, listener for the picker and listener for SIM state
 * changes at once.
 */
class UnlockSimFragment : Fragment(R.layout.fragment_unlock_sim_card), OnKeyUpListener,
    NumberPickerView.OnNumberPickerListener, SimStateReceiver.OnSimStateListener {

    private lateinit var numberPickerView: NumberPickerView
    private lateinit var tvTips: TextView
    private lateinit var tvTips2: TextView
    private lateinit var simStateReceiver: SimStateReceiver
    private lateinit var llTipsContainer: LinearLayout
    /**
     * Entered digits in order; joining them gives the PIN string submitted on OK.
     */
    private val enteredCharacterContainer = mutableListOf<String>()
    /**
     * At most one tracked animation; each end handler sets this back to null, and a non-null
     * running value blocks input.
     */
    internal var animator: ValueAnimator? = null

    /**
     * Lets the picker know how many digits are entered so far.
     */
    override fun getCurrentLengthToNumberPicker(): Int = enteredCharacterContainer.size

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // 注册simStateReceiver，用于监听SIM变化
        simStateReceiver = SimStateReceiver.register(context, this)
    }

    /**
     * Called by the picker with the chosen digit, and called here with an empty string after a
     * delete, which adds nothing and only re-runs the tips check.
     */
    override fun onConfirmItem(text: String) {
        // 有提示动画正在执行，就忽略此次操作
        if (animator?.isRunning == true) {
            return
        }
        if ("" != text) {
            enteredCharacterContainer.add(text)
        }
        // Fades the tips out only while the initial or error text is marked as shown.
        if (isEqualTips(R.string.unlock_sim_des) || isEqualTips(R.string.unlock_sim_des_when_error)) {
            animator?.cancel()
            animator = null
            // Tag 0 matches neither tips text, so later digits skip the fade-out until a tips text
            // is set again.
            updateCurrentTipsId(0)
            // Starts from the current alpha, so a partly faded container continues from where it
            // is.
            animator = ValueAnimator.ofFloat(llTipsContainer.alpha, 0f)
                .setDuration(300).apply {
                    addUpdateListener { animation ->
                        val value = animation.animatedValue as Float
                        llTipsContainer.alpha = value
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
                }
            animator?.start()
        }
    }

    /**
     * Time of the last accepted key event, used for the 300 ms debounce.
     */
    private var lastTimeClicked: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The base class inflates the layout given to the constructor; a null root is returned
        // unchanged without binding views.
        val root = super.onCreateView(inflater, container, savedInstanceState)
        if (null == root) {
            return root
        }
        numberPickerView = root.findViewById(R.id.numberPickerView)
        numberPickerView.setOnNumberPickerListener(this)
        tvTips = root.findViewById(R.id.tvTips)
        tvTips2 = root.findViewById(R.id.tvTips2)
        llTipsContainer = root.findViewById(R.id.llTipsContainer)
        return root
    }

    override fun onScroll() {

    }

    /**
     * Clearing the digits and picker cache makes a recreated view start with an empty entry.
     */
    override fun onDestroyView() {
        enteredCharacterContainer.clear()
        numberPickerView.resetCacheData()
        super.onDestroyView()
    }

    override fun onDetach() {
        SimStateReceiver.unregister(requireContext(), simStateReceiver)
        super.onDetach()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent) {
        // For example, keys at 1000 ms and 1200 ms: the second is dropped because 200 < 300.
        if (SystemClock.elapsedRealtime() - lastTimeClicked < 300) { // 必须间隔超过300毫秒才允许执行
            return
        }
        // Updated before the animation check, so a key pressed during an animation still restarts
        // the 300 ms window.
        lastTimeClicked = SystemClock.elapsedRealtime()
        // 正在执行动画时，忽略此次按下
        if (animator?.isRunning == true) {
            return
        }
        val activity = requireActivity() as? InitStepActivity ?: return
        if (Constants.isSideButtonKeyCode(keyCode)) {
            // A selected picker means focus is on the digits; otherwise focus is on the back
            // button on the left.
            if (numberPickerView.isSelected) { // 处理右侧的数字按钮
                if (numberPickerView.isDeleteItem()) {
                    // “回退”按键是否在显示中
                    if (enteredCharacterContainer.isNotEmpty() || activity.isBackShowing) {
                        if (numberPickerView.isAvailable()) {
                            numberPickerView.onDelete()
                            // Keeps the list in step with the picker, which deleted its own last
                            // digit just above.
                            enteredCharacterContainer.removeLast()
                            if (enteredCharacterContainer.isEmpty()) {
                                // 需要恢复成初始提示语
                                animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300).apply {
                                    addUpdateListener { animation ->
                                        val value = animation.animatedValue as Float
                                        llTipsContainer.alpha = value
                                    }
                                    addListener(object : Animator.AnimatorListener {
                                        override fun onAnimationStart(animation: Animator) {
                                            setTextToTipsView(R.string.unlock_sim_des)
                                            tvTips2.setText(R.string.unlock_sim_des_2)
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
                                }
                                animator?.start()
                            }
                            onConfirmItem("")
                        }
                    } else {
                        activity.showBack(R.string.back_btn_tips_for_connect_network_or_account)
                        numberPickerView.isSelected = false
                    }
                } else if (numberPickerView.isOkItem()) {
                    // On success nothing happens here; moving on is left to the SIM state
                    // callback.
                    val result = SimUtils.unlockSimPin(requireContext(), enteredCharacterContainer.joinToString(""))
                    when (result) {
                        is SimUtils.PinResult.Success -> { /* 等待 SIM 状态变化回调处理跳转 */ }
                        is SimUtils.PinResult.Incorrect -> {
                            // With 3 attempts remaining the error tips are shown and the entry
                            // cleared; at 1 or fewer the flow goes to the SIM-unavailable screen
                            // instead of risking the last try.
                            if (result.attemptsRemaining > 1) {
                                showIncorrect(R.string.unlock_sim_des_when_error)
                            } else {
                                activity.gotoSimUnAvailableTips()
                            }
                        }
                        is SimUtils.PinResult.Failure -> {
                            activity.gotoSimUnAvailableTips()
                        }
                        SimUtils.PinResult.Aborted -> {}
                    }
                } else if (numberPickerView.isNormalItemInSelectArea()) {
                    numberPickerView.showSelectedConfirmAnimation()
                }
            } else { // 处理左侧的回退按钮
                // Going back to network selection is allowed only when nothing is entered and the
                // back button is shown.
                if (enteredCharacterContainer.isEmpty()) {
                    if (activity.isBackShowing) {
                        activity.hideBack()
                        activity.gotoConnectNetwork(ConnectNetworkFragment.ShowType.SelectNetworkType)
                    }
                }
            }
        } else {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> { // 选中上一个数字
                    // The first up or down press while the back button is shown only hides it and
                    // returns focus to the picker, without scrolling.
                    if (activity.isBackShowing) {
                        activity.hideBack()
                        numberPickerView.isSelected = true
                    } else {
                        numberPickerView.onScrollUp()
                    }
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> { // 选中下一个数字
                    if (activity.isBackShowing) {
                        activity.hideBack()
                        numberPickerView.isSelected = true
                    } else {
                        numberPickerView.onScrollDown()
                    }
                }
            }
        }
    }

    /**
     * Clears the entry and resets the picker, then fades the tips back to full alpha from wherever
     * they are.
     */
    private fun showIncorrect(@StringRes tipsId: Int) {
        setTextToTipsView(tipsId)
        tvTips2.setText(R.string.unlock_sim_des_when_error_2)
        enteredCharacterContainer.clear()
        numberPickerView.reset()
        // 需要渐现新提示语
        animator = ValueAnimator.ofFloat(llTipsContainer.alpha, 1f).setDuration(300).apply {
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                llTipsContainer.alpha = value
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
        }
        animator?.start()
    }

    /**
     * The card is unlocked, so setup moves on to the account step.
     */
    override fun onSimStateChangeToLoaded() {
        (requireActivity() as? InitStepActivity)?.gotoConnectRabbitAccount()
    }

    override fun onSimStateChangeToAbsent() {
        (requireActivity() as? InitStepActivity)?.gotoConnectNetwork(
            ConnectNetworkFragment.ShowType.SelectNetworkType
        )
    }

    /**
     * Already in the PIN-locked state this screen handles, so nothing changes.
     */
    override fun onSimStateChangeToLockedWithPin() {}

    override fun onSimStateChangeToLockedWithPuk() {
        (requireActivity() as? InitStepActivity)?.gotoSimUnAvailableTips()
    }

    /**
     * The tag holds the string resource id last set through setTextToTipsView, or 0 once typing
     * has begun.
     */
    private fun isEqualTips(stringResId: Int): Boolean {
        return tvTips.tag == stringResId
    }

    internal fun setTextToTipsView(@StringRes stringResId: Int) {
        tvTips.setText(stringResId)
        updateCurrentTipsId(stringResId)
    }

    /**
     * The tag is the only record of which tips text is shown; isEqualTips reads it.
     */
    private fun updateCurrentTipsId(@StringRes stringResId: Int) {
        tvTips.tag = stringResId
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Setting the initial text also sets the tag, so the first digit triggers the fade-out.
        setTextToTipsView(R.string.unlock_sim_des)
        tvTips2.setText(R.string.unlock_sim_des_2)
    }
}
