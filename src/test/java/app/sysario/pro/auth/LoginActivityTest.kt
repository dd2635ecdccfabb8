/*
 * Drives the login screen against a local service process that is started with each test and
 * closed after it. The tests cover field checks, service error texts, the order of token calls on
 * a good sign-in, and the imported console. They also cover the auto-configuration dialog, IP
 * rebinding, waking a console on another port and crash-report delivery over UDP. Most steps click
 * a view and then wait with idleUntil, because the sign-in and import work runs on other threads
 * and posts back to the main looper.
 */
package app.sysario.pro.auth

import android.app.Application
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.sysario.pro.R
import app.sysario.pro.StandIn
import app.sysario.pro.autoconfig.AutoConfigDialogFragment
import app.sysario.pro.autoconfig.IpRebindManager
import app.sysario.pro.common.CrashReporter
import app.sysario.pro.common.getDatabase
import app.sysario.pro.idleUntil
import app.sysario.pro.lib.ChiakiNative
import app.sysario.pro.lib.Discovery
import app.sysario.pro.main.MainActivity
import app.sysario.pro.signIn
import app.sysario.pro.stream.StreamSplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Created with each test instance, so every test gets a fresh process, and the app's service
     * URL points at that process's port.
     */
    private val service = StandIn.service()

    @After
    fun stop() = service.close()

    /**
     * Passing an earlier activity lets one screen take several attempts in a row, so a test can
     * see how its error text changes between them.
     */
    private fun login(user: String, password: String, activity: LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()): LoginActivity {
        activity.findViewById<EditText>(R.id.loginField).setText(user)
        activity.findViewById<EditText>(R.id.passwordField).setText(password)
        activity.findViewById<Button>(R.id.loginButton).performClick()
        return activity
    }

    /**
     * Pairs the registered hosts' nicknames with the manual hosts' addresses, each taken from the
     * first emission of its database stream.
     */
    private fun hosts() = getDatabase(app).let { db ->
        db.registeredHostDao().getAll().blockingFirst().map { it.serverNickname } to db.manualHostDao().getAll().blockingFirst().map { it.host }
    }

    @Test
    fun signInChecksFieldsAndShowsTheServiceError() {
        val empty = login("player", "")
        assertEquals("Введите логин и пароль", empty.findViewById<TextView>(R.id.errorTextView).text.toString())

        val wrong = login("player", "wrong", empty)
        val error = wrong.findViewById<TextView>(R.id.errorTextView)
        // The empty-field message from the previous attempt is still shown, so the wait has to
        // skip it as well as an empty text.
        idleUntil { error.text.isNotEmpty() && error.text != "Введите логин и пароль" }
        assertEquals("Неверный логин или пароль", error.text.toString())

        val missingConfig = login("player3", "secret3", wrong)
        // player3 passes the login, but the config download then fails with HTTP 404, so the error
        // comes from that step and the screen stays open.
        idleUntil { error.text.startsWith("Ошибка") }
        assertEquals("Ошибка загрузки конфига: HTTP 404", error.text.toString())
        assertFalse(missingConfig.isFinishing)
    }

    @Test
    fun signInImportsTheConsoleThenReopeningConfigurationRefreshAndIpRebindWork() {
        val good = login("player", "secret")
        idleUntil { good.isFinishing }
        // Only lines starting with token- are compared, in call order, so other service calls made
        // in between do not affect the check.
        assertEquals(listOf("token-confnewuser", "token-checkanddeleteexistingip", "token-confuserip", "token-checkdirectconf").map { "method $it" },
            service.methodsSinceLastMark().filter { it.startsWith("method token-") })
        assertEquals(MainActivity::class.java.name, shadowOf(good).nextStartedActivity.component?.className)
        assertEquals("NP-0001", JwtManager.getNp(app))
        assertEquals(listOf("PS5-Remote") to listOf("127.0.0.1"), hosts())

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AutoConfigDialogFragment().show(activity.supportFragmentManager, "auto_config")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("auto_config") as AutoConfigDialogFragment
        dialog.dialog!!.findViewById<Button>(R.id.startButton).performClick()
        val status = dialog.dialog!!.findViewById<TextView>(R.id.statusTextView)
        idleUntil { status.text.startsWith("✓ Автоматическая настройка") }
        // Running the auto configuration again must leave the same single host pair rather than
        // add duplicates, and the port it saved is read back.
        assertEquals(listOf("PS5-Remote") to listOf("127.0.0.1"), hosts())
        assertEquals(9295, JwtManager.getHostPort(app))

        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With a saved sign-in, the login screen finishes at once and forwards to the main list.
        assertTrue(again.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)

        var result: String? = null
        IpRebindManager(context = app).rebindIp({ result = "ok" }, { result = it })
        idleUntil { result != null }
        assertEquals("ok", result)

        // Replaces the stored token with one the service rejects, so the same rebind now reports
        // the confnewuser step's error text.
        JwtManager.saveJwt(app, "a.b.c", "player")
        result = null
        IpRebindManager(context = app).rebindIp({ result = "ok" }, { result = it })
        idleUntil { result != null }
        assertEquals("confnewuser: Недействительный токен", result)
    }

    @Test
    fun aUserWithAnotherConsolePortWakesItAtThatPortFromTheMenuAndTheSplash() {
        // The property sets the console's port. It is cleared, and ChiakiNative reset, in finally,
        // so later tests do not inherit them.
        System.setProperty("sysario.console.port", "9296")
        try {
            ChiakiNative.reset()
            signIn("player2", "secret2")
            Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
                val main = controller.get()
                val list = main.findViewById<RecyclerView>(R.id.hostsRecyclerView)
                idleUntil { list.findViewHolderForAdapterPosition(0) != null }
                val item = list.findViewHolderForAdapterPosition(0)!!.itemView
                val registered = getDatabase(app).registeredHostDao().getAll().blockingFirst().single()
                // A wakeup at 9295 must leave the console not ready, which shows that only the
                // user's own port works. A true result from wakeup also fails this assertion.
                assertFalse(Discovery.wakeup("127.0.0.1", registered.rpRegistKey, true, 9295) || ChiakiNative.console().ready)

                item.performLongClick()
                ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.action_wakeup, 0)
                idleUntil { ChiakiNative.console().ready }

                // Reset between the two paths, so that the splash's wakeup, not the menu's, is
                // what makes the console ready.
                ChiakiNative.reset()
                item.performClick()
                Robolectric.buildActivity(StreamSplashActivity::class.java, shadowOf(main).nextStartedActivity).setup()
                idleUntil { ChiakiNative.console().ready }
            }
        } finally {
            System.clearProperty("sysario.console.port")
            ChiakiNative.reset()
        }
    }

    @Test
    fun crashReportReachesTheCrashServer() {
        // An uncaught exception's report is out before the previous handler, which ends the process, runs.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Listens on the port that crash reports are sent to. The 1 ms timeout makes the receive
        // in the handler fail unless a packet is already waiting.
        DatagramSocket(12420, InetAddress.getLoopbackAddress()).use { server ->
            server.soTimeout = 1
            var sentBeforeTheEnd = false
            // This handler is the one CrashReporter chains to. It records whether a report was
            // already waiting on the socket by the time it ran.
            Thread.setDefaultUncaughtExceptionHandler { _, _ ->
                sentBeforeTheEnd = runCatching { server.receive(DatagramPacket(ByteArray(65536), 65536)) }.isSuccess
            }
            CrashReporter.initialize(app)
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("uncaught"))
            // Restores the runner's handler before asserting, so a failed assertion does not leave
            // the test's handler installed.
            Thread.setDefaultUncaughtExceptionHandler(previous)
            assertTrue(sentBeforeTheEnd)
        }

        StandIn("CrashReceiver.java", "12420").use { receiver ->
            CrashReporter.sendCrashReport(app, IllegalStateException("boom"))
            val report = receiver.awaitLine("crash report ")
            // Checks the message and both version fields of the JSON line. The comma after
            // version_code keeps a longer number from matching.
            assertTrue(report.contains("boom") && report.contains("\"app_version\":\"1.0\"") && report.contains("\"version_code\":1,"))
        }
    }
}
