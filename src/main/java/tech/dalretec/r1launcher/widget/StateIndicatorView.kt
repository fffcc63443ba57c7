/*
 * An image view that shows one of three states, each with its own drawable plus a normal tint and
 * a focus tint. Attributes read from XML override built-in defaults. setState stores the state,
 * swaps the drawable and re-tints it for the current focus or selection. A Loading drawable spins
 * until the state changes or the view detaches. Focus changes and selection changes only re-tint.
 * Touches are not consumed, so they pass on to the parent.
 */
package tech.dalretec.r1launcher.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.toColorInt
import tech.dalretec.r1launcher.R

class StateIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs, 0) {
    @DrawableRes
    private var loadingDrawableResId: Int = R.drawable.rabbit_loading
    private var normalLoadingColor: Int = "#414141".toColorInt()
    private var focusLoadingColor: Int = Color.BLACK

    @DrawableRes
    private var confirmDrawableResId: Int = R.drawable.rabbit_sure
    private var normalConfirmColor: Int = Color.WHITE
    private var focusConfirmColor: Int = Color.WHITE

    @DrawableRes
    private var noConfirmDrawableResId: Int = R.drawable.rabbit_sure_no
    private var normalNoConfirmColor: Int = "#414141".toColorInt()
    private var focusNoConfirmColor: Int = Color.BLACK

    /**
     * No drawable is shown until onAttachedToWindow or setState calls refreshStateForUI.
     */
    private var currentState: State = State.NoConfirm

    init {
        // SRC_IN keeps only the drawable's shape and alpha, and fills it with the tint colour.
        imageTintMode = PorterDuff.Mode.SRC_IN
        setupAttrsToViews(attrs)
        setOnFocusChangeListener { _, hasFocus ->
            renderUIForFocusOrSelected(hasFocus)
        }
    }

    /**
     * Any running spin is cleared first so it does not carry over into Confirm or NoConfirm. Only
     * Loading starts a new one.
     */
    private fun refreshStateForUI() {
        stopAnimation()
        when (currentState) {
            State.NoConfirm -> {
                setImageResource(noConfirmDrawableResId)
            }

            State.Confirm -> {
                setImageResource(confirmDrawableResId)
            }

            State.Loading -> {
                setImageResource(loadingDrawableResId)
                startAnimation()
            }
        }
    }

    /**
     * Picks the colour from both the state and the flag. For example, Loading with focus gives
     * BLACK, and without focus gives #414141.
     */
    private fun renderUIForFocusOrSelected(hasFocusOrSelected: Boolean) {
        val tintColor: ColorStateList = if (hasFocusOrSelected) {
            when (currentState) {
                State.NoConfirm -> ColorStateList.valueOf(focusNoConfirmColor)
                State.Confirm -> ColorStateList.valueOf(focusConfirmColor)
                State.Loading -> ColorStateList.valueOf(focusLoadingColor)
            }
        } else {
            when (currentState) {
                State.NoConfirm -> ColorStateList.valueOf(normalNoConfirmColor)
                State.Confirm -> ColorStateList.valueOf(normalConfirmColor)
                State.Loading -> ColorStateList.valueOf(normalLoadingColor)
            }
        }
        imageTintList = tintColor
    }

    private fun setupAttrsToViews(attrs: AttributeSet?) {
        // Each colour falls back to its field's initial value when the attribute is missing. The
        // drawable fallbacks repeat those initial values literally. The TypedArray is released
        // after the block.
        context.obtainStyledAttributes(attrs, R.styleable.StateIndicatorView).use { typedArray ->
            loadingDrawableResId =
                typedArray.getResourceId(R.styleable.StateIndicatorView_loadingDrawableRes, R.drawable.rabbit_loading)
            normalLoadingColor = typedArray.getColor(R.styleable.StateIndicatorView_normalLoadingColor, normalLoadingColor)
            focusLoadingColor = typedArray.getColor(R.styleable.StateIndicatorView_focusLoadingColor, focusLoadingColor)

            confirmDrawableResId = typedArray.getResourceId(R.styleable.StateIndicatorView_confirmDrawableRes, R.drawable.rabbit_sure)
            normalConfirmColor = typedArray.getColor(R.styleable.StateIndicatorView_normalConfirmColor, normalConfirmColor)
            focusConfirmColor = typedArray.getColor(R.styleable.StateIndicatorView_focusConfirmColor, focusConfirmColor)

            noConfirmDrawableResId = typedArray.getResourceId(R.styleable.StateIndicatorView_noConfirmDrawableRes, R.drawable.rabbit_sure_no)
            normalNoConfirmColor = typedArray.getColor(R.styleable.StateIndicatorView_normalNoConfirmColor, normalNoConfirmColor)
            focusNoConfirmColor = typedArray.getColor(R.styleable.StateIndicatorView_focusNoConfirmColor, focusNoConfirmColor)
        }
    }

    private fun startAnimation() {
        // The animation is loaded fresh on each call. Its repeat settings are forced to restart
        // forever, whatever the resource defines.
        val rotateAnim = AnimationUtils.loadAnimation(context, R.anim.rotate_anim).apply {
            repeatMode = Animation.RESTART
            repeatCount = Animation.INFINITE
        }
        startAnimation(rotateAnim)
    }

    private fun stopAnimation() {
        clearAnimation()
    }

    /**
     * Selection drives the tint through the same path as focus, so the latest event wins. For
     * example, losing focus while still selected switches to the normal colours.
     */
    override fun dispatchSetSelected(selected: Boolean) {
        super.dispatchSetSelected(selected)
        renderUIForFocusOrSelected(selected)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        refreshStateForUI()
    }

    override fun onDetachedFromWindow() {
        // Only Loading has a running animation to clear.
        if (currentState == State.Loading) {
            stopAnimation()
        }
        super.onDetachedFromWindow()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Returning false leaves every touch unhandled, and no click is performed here.
        return false
    }

    override fun setImageTintList(tint: ColorStateList?) {
        // A running animation is restarted so the new tint is picked up
        val needRestartAnim = animation != null
        if (needRestartAnim) {
            stopAnimation()
        }
        super.setImageTintList(tint)
        if (needRestartAnim) {
            // This restarts the rotate_anim spin from the resource, whatever animation was running
            // before.
            startAnimation()
        }
    }

    fun setState(newState: State) {
        currentState = newState
        refreshStateForUI()
        // Tint colours differ by state, so the tint is recalculated after every state change.
        // Either selection or focus counts as highlighted.
        val isSelectedOrFocused = isSelected || hasFocus()
        renderUIForFocusOrSelected(isSelectedOrFocused)
    }

    enum class State {
        NoConfirm, Confirm, Loading
    }
}
