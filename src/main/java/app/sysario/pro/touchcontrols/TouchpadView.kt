/*
 * Turns finger contacts on the view into touches on a ControllerState. Each down starts a touch at
 * a position scaled from view pixels to the touchpad range. Moves update that touch, and up or
 * cancel stops it, with Android pointer ids mapped to the state's touch ids. After every event the
 * state goes to stateChangeCallback and the view redraws, using the pressed drawable while a
 * finger is tracked. A gesture whose last finger lifts within TAP_MS of the first down also sends
 * one state with the touchpad button set.
 */
package app.sysario.pro.touchcontrols

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.sysario.pro.R
import app.sysario.pro.lib.ControllerState

/**
 * The on-screen touchpad: each finger becomes a touch scaled to the controller's touchpad, and a
 * short tap also clicks the pad.
 */
class TouchpadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private val drawableIdle: Drawable?
    private val drawablePressed: Drawable?
    private val pointerTouchIds = mutableMapOf<Int, UByte>()
    /**
     * Set only on ACTION_DOWN and compared only on the last finger's ACTION_UP, so a multi-finger
     * gesture counts as a tap when all of it ends within TAP_MS.
     */
    private var downTime = 0L

    /** The touches and the pad's click, as this view has them. */
    val state = ControllerState()
    var stateChangeCallback: ((ControllerState) -> Unit)? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.TouchpadView)
        drawableIdle = a.getDrawable(R.styleable.TouchpadView_drawableIdle)
        drawablePressed = a.getDrawable(R.styleable.TouchpadView_drawablePressed)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val drawable = (if (pointerTouchIds.isEmpty()) drawableIdle else drawablePressed) ?: return
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
    }

    /**
     * Scales by the fraction of the view: x 250 on a 1000 px view gives a quarter of
     * TOUCHPAD_WIDTH. coerceIn pins a finger dragged off the view to 0 or to the width itself.
     */
    private fun x(event: MotionEvent, index: Int) =
        (event.getX(index) / width * ControllerState.TOUCHPAD_WIDTH.toFloat()).toInt().coerceIn(0, ControllerState.TOUCHPAD_WIDTH.toInt()).toUShort()
    private fun y(event: MotionEvent, index: Int) =
        (event.getY(index) / height * ControllerState.TOUCHPAD_HEIGHT.toFloat()).toInt().coerceIn(0, ControllerState.TOUCHPAD_HEIGHT.toInt()).toUShort()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val index = event.actionIndex
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) downTime = event.eventTime
                state.startTouch(x(event, index), y(event, index))?.let { pointerTouchIds[event.getPointerId(index)] = it }
            }
            MotionEvent.ACTION_MOVE -> for (i in 0 until event.pointerCount) {
                pointerTouchIds[event.getPointerId(i)]?.let { state.setTouchPos(it, x(event, i), y(event, i)) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_CANCEL -> {
                pointerTouchIds.remove(event.getPointerId(index))?.let { state.stopTouch(it) }
                // A tap shorter than this clicks the pad: pressed now, released with the next state.
                if (event.actionMasked == MotionEvent.ACTION_UP && event.eventTime - downTime < TAP_MS) {
                    // The button is set for this one callback and cleared right after, so the
                    // state sent below already carries the release.
                    state.buttons = state.buttons or ControllerState.BUTTON_TOUCHPAD
                    stateChangeCallback?.invoke(state)
                    state.buttons = state.buttons and ControllerState.BUTTON_TOUCHPAD.inv()
                }
            }
        }
        // Every event, tracked or not, reports the state and requests a redraw, since onDraw picks
        // its drawable from whether pointerTouchIds is empty.
        stateChangeCallback?.invoke(state)
        invalidate()
        return true
    }

    companion object {
        private const val TAP_MS = 200L
    }
}
