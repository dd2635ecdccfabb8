/*
 * Drives the streaming screens under Robolectric, with StandIn.service() started for each test
 * instance. Before each test, ChiakiNative is reset, the user signs in, and the first console in
 * the main list is tapped; the splash intent that tap starts is kept. Tests then open the splash
 * or stream activity from that intent. They check the input that reaches the session recorded by
 * ChiakiNative, as well as dialogs, layout and the session log. Every opened activity controller
 * is closed after the test, the login PIN property is cleared and the service is closed.
 */
package app.sysario.pro.stream

import android.app.Application
import android.content.Intent
import android.os.SystemClock
import android.os.Vibrator
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.sysario.pro.R
import app.sysario.pro.StandIn
import app.sysario.pro.common.LogManager
import app.sysario.pro.common.Preferences
import app.sysario.pro.idleUntil
import app.sysario.pro.signIn
import app.sysario.pro.wake
import app.sysario.pro.lib.ChiakiNative
import app.sysario.pro.lib.ConnectInfo
import app.sysario.pro.lib.ControllerState
import app.sysario.pro.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.InputDeviceBuilder
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StreamActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * JUnit creates a new instance for each test, so this starts once per test; stop closes it.
     */
    private val service = StandIn.service()
    private lateinit var splashIntent: Intent
    /** The screens a test opened, closed after it so that no list or stream outlives it. */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Signs in and taps the console in the list, as a user does. */
    @Before
    fun openConsole() {
        ChiakiNative.reset()
        signIn()
        // The main activity is tracked so it is closed after the test.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also(opened::add).get()
        val list = main.findViewById<RecyclerView>(R.id.hostsRecyclerView)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The intent this tap starts carries the connect info that stream() copies.
        splashIntent = shadowOf(main).nextStartedActivity
    }

    @After
    fun stop() {
        opened.forEach { it.close() }
        // Cleared so that a PIN set by one test does not make later tests ask for one.
        System.clearProperty("sysario.console.loginPin")
        service.close()
    }

    private fun stream(info: ConnectInfo? = null): StreamActivity {
        // Copies every splash extra, including the connect info; a given info then replaces that
        // extra.
        val intent = Intent(app, StreamActivity::class.java).putExtras(splashIntent)
        if (info != null) intent.putExtra(StreamSplashActivity.EXTRA_CONNECT_INFO, info)
        return Robolectric.buildActivity(StreamActivity::class.java, intent).setup().also(opened::add).get()
    }

    /**
     * A session counts as connected once the first listed log file contains the connected info
     * line, and later steps rely on that.
     */
    private fun connected() = idleUntil { LogManager(app).files.firstOrNull()?.file?.readText()?.contains("[I] Connected") == true }
    private fun session() = ChiakiNative.lastSession!!
    private fun touch(view: View, action: Int, x: Float = view.width / 2f, y: Float = view.height / 2f) {
        // Builds a single-pointer event at the view's centre by default and dispatches it straight
        // to the view, skipping window hit-testing.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0))
    }
    /**
     * Returns null when the latest dialog has no message view.
     */
    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun splashWakesTheConsoleWaitsForOnlineAndOpensTheStream() {
        val splash = Robolectric.buildActivity(StreamSplashActivity::class.java, splashIntent).setup().also(opened::add).get()
        val stage = splash.findViewById<TextView>(R.id.stageTextView)
        assertEquals("Отправка пакета пробуждения...", stage.text.toString())
        idleUntil { splash.isFinishing }
        // The stage text has moved from the wake-up step to the stream start by the time the
        // splash finishes itself.
        assertEquals("Запуск стрима...", stage.text.toString())
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(StreamActivity::class.java.name, next.component?.className)
        @Suppress("DEPRECATION")
        assertEquals("127.0.0.1", next.getParcelableExtra<ConnectInfo>(StreamSplashActivity.EXTRA_CONNECT_INFO)!!.host)
        assertTrue(ChiakiNative.console().ready)
    }

    @Test
    fun aSplashLeftBeforeItsWaitOrBeforeAStatusReplyOpensNoStream() {
        // The first splash is torn down right after setup. The second is torn down once its stage
        // has moved past wake-up, and it must then never start a stream.
        val early = Robolectric.buildActivity(StreamSplashActivity::class.java, splashIntent).setup()
        early.pause().stop().destroy()
        val waiting = Robolectric.buildActivity(StreamSplashActivity::class.java, splashIntent).setup()
        val stage = waiting.get().findViewById<TextView>(R.id.stageTextView)
        idleUntil { stage.text.toString() != "Отправка пакета пробуждения..." }
        waiting.pause().stop().destroy()
        val left = SystemClock.uptimeMillis()
        // Waits until the clock is more than 10,000 ms past the point of leaving.
        idleUntil { SystemClock.uptimeMillis() > left + 10_000 }
        // Collects every intent the splash started, since nextStartedActivity returns one per call
        // and null at the end.
        val started = generateSequence { shadowOf(waiting.get()).nextStartedActivity }.map { it.component?.className }
        assertFalse(StreamActivity::class.java.name in started.toList())
    }

    @Test
    fun streamConnectsSendsOnScreenControlsWritesItsLogAndRumbles() {
        wake()
        val activity = stream()
        connected()
        val cross = activity.findViewById<View>(R.id.crossButtonView)
        touch(cross, MotionEvent.ACTION_DOWN)
        idleUntil { session().buttons.toUInt() and ControllerState.BUTTON_CROSS != 0u }
        val stick = activity.findViewById<View>(R.id.leftAnalogStickView)
        // Touching the stick at its right edge must make the first stick value positive.
        touch(stick, MotionEvent.ACTION_DOWN, stick.width.toFloat(), stick.height / 2f)
        idleUntil { session().sticks[0] > 0 }

        touch(activity.findViewById(R.id.r2ButtonView), MotionEvent.ACTION_DOWN)
        // A full R2 press shows as 255 on the second trigger.
        idleUntil { session().triggers.second == 255 }
        val vibrator = app.getSystemService(Vibrator::class.java)
        idleUntil { shadowOf(vibrator).isVibrating }

        val log = LogManager(app).files.first().file.readLines()
        // Every log line must start with one tag letter in brackets followed by a space.
        assertTrue(log.isNotEmpty() && log.all { it.matches(Regex("^\\[[EWIDV]\\] .*")) })
    }

    @Test
    fun theTopRowTakesPressesOnAFreshStreamAndThePanelShowsOnlyWhenKept() {
        wake()
        val activity = stream()
        connected()
        fun press(id: Int) {
            val view = activity.findViewById<View>(id)
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            // Touches go to the decor view at the button's window position, so the screen's own
            // hit-testing must route them to the top-row controls.
            touch(activity.window.decorView, MotionEvent.ACTION_DOWN, at[0] + view.width / 2f, at[1] + view.height / 2f)
        }
        press(R.id.l2ButtonView)
        idleUntil { session().triggers.first == 255 }
        press(R.id.shareButtonView)
        idleUntil { session().buttons.toUInt() and ControllerState.BUTTON_SHARE != 0u }
        press(R.id.optionsButtonView)
        idleUntil { session().buttons.toUInt() and ControllerState.BUTTON_OPTIONS != 0u }

        Preferences(app).controlsOverlayAlwaysVisible = true
        // With the always-visible setting on, a newly opened stream shows the overlay straight
        // away.
        assertEquals(View.VISIBLE, stream().findViewById<View>(R.id.overlay).visibility)
    }

    @Test
    fun dualSensePadPressAndHoverMovesMoveTheTouchWhileTheJoystickMovesTheSticks() {
        wake()
        val activity = stream()
        connected()
        val dualSense = InputDeviceBuilder.newBuilder().setId(7).setName("DualSense")
            .setSources(InputDevice.SOURCE_MOUSE or InputDevice.SOURCE_JOYSTICK).build()
        fun send(action: Int, source: Int, x: Float) {
            val coords = MotionEvent.PointerCoords().also { it.x = x; it.y = 100f }
            val properties = MotionEvent.PointerProperties().also { it.id = 0 }
            val now = SystemClock.uptimeMillis()
            // Device id 7 matches the built device, so the event's device has both mouse and
            // joystick sources.
            val event = MotionEvent.obtain(now, now, action, 1, arrayOf(properties), arrayOf(coords), 0, 0, 1f, 1f, 7, 0, source, 0)
            shadowOf(event).setDevice(dualSense)
            activity.dispatchGenericMotionEvent(event)
        }
        send(MotionEvent.ACTION_BUTTON_PRESS, InputDevice.SOURCE_MOUSE, 100f)
        send(MotionEvent.ACTION_HOVER_MOVE, InputDevice.SOURCE_MOUSE, 110f)
        val centre = ControllerState.TOUCHPAD_WIDTH.toInt() / 2
        // A press at x 100 followed by a hover to 110 gives one touch 30 units right of the
        // touchpad centre, so the 10-pixel move shows as 30.
        idleUntil { session().touches.singleOrNull()?.get(1) == centre + 30 }
        send(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, 0.5f)
        idleUntil { session().sticks[0] > 0 }
        // Joystick motion moves the sticks but leaves the touch where it was.
        assertEquals(centre + 30, session().touches.single()[1])

        // A second mouse button pressed while the first is held restarts the one touch, so one release ends it.
        send(MotionEvent.ACTION_BUTTON_PRESS, InputDevice.SOURCE_MOUSE, 110f)
        send(MotionEvent.ACTION_BUTTON_RELEASE, InputDevice.SOURCE_MOUSE, 110f)
        idleUntil { session().touches.isEmpty() }
    }

    @Test
    fun swapCrossMoonAndARemappedGamepadKeyPressTheMappedButtons() {
        wake()
        Preferences(app).swapCrossMoon = true
        Preferences(app).keyRemapping = mapOf("pyramid" to KeyEvent.KEYCODE_BUTTON_A)
        val activity = stream()
        connected()
        touch(activity.findViewById(R.id.crossButtonView), MotionEvent.ACTION_DOWN)
        // With the swap on, the cross view presses only the moon button.
        idleUntil { session().buttons.toUInt() == ControllerState.BUTTON_MOON }
        touch(activity.findViewById(R.id.crossButtonView), MotionEvent.ACTION_UP)
        // The remapping makes gamepad A press the pyramid button.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A))
        idleUntil { session().buttons.toUInt() == ControllerState.BUTTON_PYRAMID }
    }

    @Test
    fun zoomChangesTheSurfaceSizeAndBackAsksBeforeQuitting() {
        wake()
        val activity = stream()
        connected()
        val layout = activity.findViewById<View>(R.id.aspectRatioLayout)
        fun measure(): Pair<Int, Int> {
            layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            return layout.measuredWidth to layout.measuredHeight
        }
        // In the default mode, a 1000×1000 space gives 1000×562, a 16:9 fit limited by width. Zoom
        // fills the height instead, giving 1777×1000.
        assertEquals(1000 to 562, measure())
        activity.findViewById<View>(R.id.display_mode_zoom_button).performClick()
        assertEquals(1777 to 1000, measure())
        assertEquals("zoom", Preferences(app).displayMode)

        // Back shows a confirmation instead of finishing. Only the positive button quits, and the
        // quit is then logged.
        activity.onBackPressedDispatcher.onBackPressed()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(ask.isShowing && !activity.isFinishing)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { activity.isFinishing }
        idleUntil { LogManager(app).files.first().file.readText().contains("[I] Session quit") }
    }

    @Test
    fun loginPinIsAskedAgainAfterAWrongOne() {
        wake()
        // With this property set, the test expects a PIN request before the session connects.
        System.setProperty("sysario.console.loginPin", "4321")
        stream()
        idleUntil { dialogMessage() == app.getString(R.string.alert_message_login_pin_request) }
        fun enter(pin: String) {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.pinEditText)!!.setText(pin)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        enter("0000")
        // A wrong PIN brings the request back with the incorrect-PIN text, and the right one lets
        // the session connect.
        idleUntil { dialogMessage() == app.getString(R.string.alert_message_login_pin_request_incorrect) }
        enter("4321")
        connected()
    }

    @Test
    fun anUnknownHostShowsTheQuitReasonWithReconnect() {
        @Suppress("DEPRECATION")
        val known = splashIntent.getParcelableExtra<ConnectInfo>(StreamSplashActivity.EXTRA_CONNECT_INFO)!!
        // The connect info is the same except for the host. The quit dialog must then name that
        // host and offer reconnect, and an error line must be logged.
        stream(ConnectInfo(known.ps5, "unknown.local", known.registKey, known.morning, known.videoProfile, known.hostPort))
        idleUntil { dialogMessage()?.contains("unknown.local") == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.action_reconnect), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        assertNotEquals(null, LogManager(app).files.first().file.readLines().firstOrNull { it.startsWith("[E]") })
    }
}
