package app.sysario.pro.touchcontrols

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import app.sysario.pro.R

/** An on-screen button: shows drawableIdle or drawablePressed and reports presses. */
class ButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private val drawableIdle: Drawable?
    private val drawablePressed: Drawable?

    var buttonPressed = false
        private set(value) {
            val changed = field != value
            field = value
            if (changed) {
                if (value && hapticFeedback) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                buttonPressedCallback?.invoke(value)
                invalidate()
            }
        }

    var buttonPressedCallback: ((Boolean) -> Unit)? = null
    var hapticFeedback = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ButtonView)
        drawableIdle = a.getDrawable(R.styleable.ButtonView_drawableIdle)
        drawablePressed = a.getDrawable(R.styleable.ButtonView_drawablePressed)
        a.recycle()
        isClickable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val drawable = (if (buttonPressed) drawablePressed else drawableIdle) ?: return
        drawable.setBounds(paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
        drawable.draw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> buttonPressed = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> buttonPressed = false
        }
        return true
    }
}
