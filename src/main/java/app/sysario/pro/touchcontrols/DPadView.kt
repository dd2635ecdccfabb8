package app.sysario.pro.touchcontrols

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.sysario.pro.R
import kotlin.math.abs

/** The on-screen d-pad: the finger's place relative to the centre gives one of eight directions. */
class DPadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    enum class Direction { LEFT, LEFT_UP, UP, UP_RIGHT, RIGHT, RIGHT_DOWN, DOWN, DOWN_LEFT }

    var state: Direction? = null
        private set(value) {
            if (field == value) return
            field = value
            if (value != null && hapticFeedback) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
            stateChangeCallback?.invoke(value)
            invalidate()
        }

    var stateChangeCallback: ((Direction?) -> Unit)? = null
    var hapticFeedback = false

    private val idle = ContextCompat.getDrawable(context, R.drawable.control_dpad_idle)
    private val left = ContextCompat.getDrawable(context, R.drawable.control_dpad_left)
    private val leftUp = ContextCompat.getDrawable(context, R.drawable.control_dpad_left_up)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val direction = state
        // The pressed drawables show LEFT and LEFT_UP; the other directions are those turned.
        val drawable = when (direction) {
            null -> idle
            Direction.LEFT, Direction.UP, Direction.RIGHT, Direction.DOWN -> left
            else -> leftUp
        } ?: return
        canvas.save()
        canvas.rotate(90f * ((direction?.ordinal ?: 0) / 2), width / 2f, height / 2f)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> state = direction(event.x - width / 2f, event.y - height / 2f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> state = null
        }
        return true
    }

    private fun direction(x: Float, y: Float): Direction? {
        val dead = width / 10f
        if (abs(x) < dead && abs(y) < dead) return null
        val horizontal = abs(x) > abs(y) / 2
        val vertical = abs(y) > abs(x) / 2
        return when {
            horizontal && vertical -> if (x < 0) (if (y < 0) Direction.LEFT_UP else Direction.DOWN_LEFT) else (if (y < 0) Direction.UP_RIGHT else Direction.RIGHT_DOWN)
            horizontal -> if (x < 0) Direction.LEFT else Direction.RIGHT
            else -> if (y < 0) Direction.UP else Direction.DOWN
        }
    }
}
