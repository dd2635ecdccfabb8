package app.sysario.pro.touchcontrols

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.sysario.pro.R
import kotlin.math.sqrt

/** An on-screen stick: the handle follows the finger within radius; the state runs -1..1 on each axis. */
class AnalogStickView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    data class Vector(val x: Float, val y: Float)

    private val drawableBase: Drawable?
    private val drawableHandle: Drawable?
    private val radius: Float
    private val handleRadius: Float

    var state = Vector(0f, 0f)
        private set(value) {
            if (field == value) return
            field = value
            stateChangedCallback?.invoke(value)
            invalidate()
        }

    var stateChangedCallback: ((Vector) -> Unit)? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AnalogStickView)
        drawableBase = a.getDrawable(R.styleable.AnalogStickView_drawableBase)
        drawableHandle = a.getDrawable(R.styleable.AnalogStickView_drawableHandle)
        radius = a.getDimension(R.styleable.AnalogStickView_radius, 100f)
        handleRadius = a.getDimension(R.styleable.AnalogStickView_handleRadius, 40f)
        a.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        drawableBase?.setBounds((cx - radius).toInt(), (cy - radius).toInt(), (cx + radius).toInt(), (cy + radius).toInt())
        drawableBase?.draw(canvas)
        val hx = cx + state.x * radius
        val hy = cy + state.y * radius
        drawableHandle?.setBounds((hx - handleRadius).toInt(), (hy - handleRadius).toInt(), (hx + handleRadius).toInt(), (hy + handleRadius).toInt())
        drawableHandle?.draw(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val x = (event.x - width / 2f) / radius
                val y = (event.y - height / 2f) / radius
                val length = sqrt(x * x + y * y)
                state = if (length > 1f) Vector(x / length, y / length) else Vector(x, y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> state = Vector(0f, 0f)
        }
        return true
    }
}
