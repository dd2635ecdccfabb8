/*
 * Wraps a native streaming session. Session calls the native create in its constructor and turns
 * each native callback into a typed Event, which it passes to eventCallback. It also forwards
 * control calls and controller input. QuitReason maps native reason numbers, and unknown numbers
 * count as errors.
 */
package app.sysario.pro.lib

import android.view.Surface

/** Why a session ended. */
enum class QuitReason(val value: Int) {
    NONE(0),
    STOPPED(1),
    SESSION_REQUEST_UNKNOWN(2),
    SESSION_REQUEST_CONNECTION_REFUSED(3),
    CTRL_CONNECT_FAILED(4),
    STREAM_CONNECTION_REMOTE_DISCONNECTED(5);

    /** Anything but a stop the user asked for. */
    val isError: Boolean get() = this != NONE && this != STOPPED

    companion object {
        /**
         * An unknown number becomes SESSION_REQUEST_UNKNOWN, so isError is true for it.
         */
        fun fromValue(value: Int) = values().firstOrNull { it.value == value } ?: SESSION_REQUEST_UNKNOWN
    }
}

/**
 * The events a session reports through eventCallback.
 */
sealed class Event
object ConnectedEvent : Event()
data class LoginPinRequestEvent(val pinIncorrect: Boolean) : Event()
data class QuitEvent(val reason: QuitReason, val reasonString: String?) : Event()
data class RumbleEvent(val left: UByte, val right: UByte) : Event()

class CreateError(val errorCode: Int) : Exception("Failed to create session: error $errorCode")

/** A streaming session with one console through the native library. */
class Session(connectInfo: ConnectInfo, logFile: String?, logVerbose: Boolean) {
    /**
     * Set this before calling start. Events that arrive while it is null are dropped.
     */
    var eventCallback: ((Event) -> Unit)? = null

    /**
     * Creation happens in the constructor. A null native session is always reported as
     * ERR_INVALID_DATA, whatever the native cause was.
     */
    private val nativeSession = ChiakiNative.sessionCreate(
        connectInfo.host, connectInfo.registKey, connectInfo.morning, connectInfo.ps5,
        connectInfo.videoProfile.width, connectInfo.videoProfile.height, connectInfo.videoProfile.maxFPS,
        connectInfo.videoProfile.bitrate, connectInfo.videoProfile.codec.value, logFile, logVerbose
    ) { type, a, b, text ->
        eventCallback?.invoke(when (type) {
            ChiakiNative.EVENT_CONNECTED -> ConnectedEvent
            // A non-zero value means the last PIN was wrong.
            ChiakiNative.EVENT_LOGIN_PIN_REQUEST -> LoginPinRequestEvent(a != 0)
            ChiakiNative.EVENT_RUMBLE -> RumbleEvent(a.toUByte(), b.toUByte())
            else -> QuitEvent(QuitReason.fromValue(a), text)
        })
    } ?: throw CreateError(ChiakiNative.ERR_INVALID_DATA)

    fun start() = nativeSession.start()
    fun stop() = nativeSession.stop()
    fun setSurface(surface: Surface?) = nativeSession.setSurface(surface)
    fun setLoginPin(pin: String) = nativeSession.setLoginPin(pin)

    /**
     * Only occupied touch slots, those with id at or above 0, are sent, as arrays of [id, x, y].
     * toInt keeps the button bits, so bit 31 arrives as a negative int.
     */
    fun setControllerState(state: ControllerState) = nativeSession.setControllerState(
        state.buttons.toInt(), state.l2State.toInt(), state.r2State.toInt(),
        shortArrayOf(state.leftX, state.leftY, state.rightX, state.rightY),
        state.touches.filter { it.id >= 0 }.map { intArrayOf(it.id.toInt(), it.x.toInt(), it.y.toInt()) }
    )
}
