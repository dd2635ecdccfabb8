package app.sysario.pro.lib

/** One finger on the touchpad; id -1 means the slot is free. */
class ControllerTouch(var x: UShort = 0u, var y: UShort = 0u, var id: Byte = -1)

/** What the controller sends: buttons, triggers, sticks and up to two touchpad touches. */
class ControllerState {
    var buttons: UInt = 0u
    var l2State: UByte = 0u
    var r2State: UByte = 0u
    var leftX: Short = 0
    var leftY: Short = 0
    var rightX: Short = 0
    var rightY: Short = 0
    val touches = arrayOf(ControllerTouch(), ControllerTouch())
    private var nextTouchId: Byte = 0

    /** Takes a free touch slot; null when both fingers are down already. */
    fun startTouch(x: UShort, y: UShort): UByte? {
        val touch = touches.firstOrNull { it.id < 0 } ?: return null
        touch.x = x
        touch.y = y
        touch.id = nextTouchId
        nextTouchId = ((nextTouchId + 1) and 0x7f).toByte()
        return touch.id.toUByte()
    }

    fun stopTouch(id: UByte) {
        touches.firstOrNull { it.id == id.toByte() }?.id = -1
    }

    fun setTouchPos(id: UByte, x: UShort, y: UShort) {
        touches.firstOrNull { it.id == id.toByte() }?.let {
            it.x = x
            it.y = y
        }
    }

    /** Both states at once: buttons of either, the stronger trigger, the stick pushed further, the touches of either. */
    infix fun or(other: ControllerState) = ControllerState().also { s ->
        s.buttons = buttons or other.buttons
        s.l2State = maxOf(l2State, other.l2State)
        s.r2State = maxOf(r2State, other.r2State)
        s.leftX = stronger(leftX, other.leftX)
        s.leftY = stronger(leftY, other.leftY)
        s.rightX = stronger(rightX, other.rightX)
        s.rightY = stronger(rightY, other.rightY)
        (touches.filter { it.id >= 0 } + other.touches.filter { it.id >= 0 }).take(2).forEachIndexed { i, t ->
            s.touches[i].x = t.x
            s.touches[i].y = t.y
            s.touches[i].id = t.id
        }
    }

    private fun stronger(a: Short, b: Short) = if (kotlin.math.abs(a.toInt()) >= kotlin.math.abs(b.toInt())) a else b

    companion object {
        val BUTTON_CROSS: UInt = 1u shl 0
        val BUTTON_MOON: UInt = 1u shl 1
        val BUTTON_BOX: UInt = 1u shl 2
        val BUTTON_PYRAMID: UInt = 1u shl 3
        val BUTTON_DPAD_LEFT: UInt = 1u shl 4
        val BUTTON_DPAD_RIGHT: UInt = 1u shl 5
        val BUTTON_DPAD_UP: UInt = 1u shl 6
        val BUTTON_DPAD_DOWN: UInt = 1u shl 7
        val BUTTON_L1: UInt = 1u shl 8
        val BUTTON_R1: UInt = 1u shl 9
        val BUTTON_L3: UInt = 1u shl 10
        val BUTTON_R3: UInt = 1u shl 11
        val BUTTON_OPTIONS: UInt = 1u shl 12
        val BUTTON_SHARE: UInt = 1u shl 13
        val BUTTON_TOUCHPAD: UInt = 1u shl 14
        val BUTTON_PS: UInt = 1u shl 15
        /** All four d-pad directions, to clear before setting the pressed ones. */
        val BUTTONS_DPAD: UInt = BUTTON_DPAD_LEFT or BUTTON_DPAD_RIGHT or BUTTON_DPAD_UP or BUTTON_DPAD_DOWN
        val TOUCHPAD_WIDTH: UShort = 1920u
        val TOUCHPAD_HEIGHT: UShort = 942u
    }
}
