/*
 * Holds at most one native Session at a time. resume creates a session with a new log file and
 * starts it; pause stops it and drops it, so a resume after a pause builds a new session. The
 * surface is remembered between sessions and handed to each new one before it starts. Inside
 * resume, state changes use setValue, so resume must run on the main thread. Events from the
 * session use postValue instead.
 */
package app.sysario.pro.session

import android.view.Surface
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.sysario.pro.common.LogManager
import app.sysario.pro.lib.ConnectInfo
import app.sysario.pro.lib.ConnectedEvent
import app.sysario.pro.lib.ControllerState
import app.sysario.pro.lib.CreateError
import app.sysario.pro.lib.LoginPinRequestEvent
import app.sysario.pro.lib.QuitEvent
import app.sysario.pro.lib.RumbleEvent
import app.sysario.pro.lib.Session

/**
 * One stream with a console: creates and starts the session on resume, stops it on pause, and
 * turns its events into [state] and [rumbleCallback]. Each session writes its own log file.
 */
class StreamSession(val connectInfo: ConnectInfo, val logManager: LogManager, val logVerbose: Boolean) {
    private var session: Session? = null
    private var surface: Surface? = null
    private val _state = MutableLiveData<StreamState>(StreamStateIdle)
    val state: LiveData<StreamState> get() = _state

    /** Called with the console's rumble strengths, off the main thread. */
    var rumbleCallback: ((UByte, UByte) -> Unit)? = null

    fun resume() {
        // A resume while a session is running changes nothing.
        if (session != null) return
        _state.value = StreamStateConnecting
        val newSession = try {
            Session(connectInfo, logManager.createNewFile().file.absolutePath, logVerbose)
        } catch (e: CreateError) {
            // Nothing is stored on failure, so the next resume tries again.
            _state.value = StreamStateCreateError(e)
            return
        }
        // postValue lets the callback publish from any thread.
        newSession.eventCallback = { event ->
            when (event) {
                is ConnectedEvent -> _state.postValue(StreamStateConnected)
                is LoginPinRequestEvent -> _state.postValue(StreamStateLoginPinRequest(event.pinIncorrect))
                is QuitEvent -> _state.postValue(StreamStateQuit(event.reason, event.reasonString))
                is RumbleEvent -> rumbleCallback?.invoke(event.left, event.right)
            }
        }
        // The new session gets the current surface, possibly null, before start.
        newSession.setSurface(surface)
        newSession.start()
        session = newSession
    }

    fun pause() {
        // Calling pause again, or pausing without a session, does nothing.
        session?.stop()
        session = null
    }

    fun setSurface(surface: Surface?) {
        // The surface is kept even without a session, so the next resume uses it.
        this.surface = surface
        session?.setSurface(surface)
    }

    fun setLoginPin(pin: String) {
        // Without a running session, the PIN and controller state are dropped.
        session?.setLoginPin(pin)
    }

    fun sendControllerState(state: ControllerState) {
        session?.setControllerState(state)
    }
}
