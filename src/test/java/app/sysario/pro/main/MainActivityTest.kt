/*
 * Tests the main console list. Each test signs in to a fresh local service, opens MainActivity,
 * and closes both afterwards. The tests check the rows (the manual host and the discovered
 * console), their status and expiry texts, and wakeup through the long-press menu. They also check
 * that status polling stops while the list is not resumed, the connect info handed to the stream
 * splash, editing and deleting a manual host, and PIN registration with its overwrite prompt. Rows
 * are reached by adapter position, so checks wait with idleUntil until the adapter holds the
 * expected hosts and the view holder exists.
 */
package app.sysario.pro.main

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.sysario.pro.R
import app.sysario.pro.StandIn
import app.sysario.pro.common.DiscoveredDisplayHost
import app.sysario.pro.common.ManualDisplayHost
import app.sysario.pro.common.getDatabase
import app.sysario.pro.databinding.ActivityRegistBinding
import app.sysario.pro.idleUntil
import app.sysario.pro.signIn
import app.sysario.pro.wake
import app.sysario.pro.lib.ChiakiNative
import app.sysario.pro.lib.ConnectInfo
import app.sysario.pro.lib.DiscoveryHost
import app.sysario.pro.regist.RegistActivity
import app.sysario.pro.regist.RegistExecuteActivity
import app.sysario.pro.stream.StreamActivity
import app.sysario.pro.stream.StreamSplashActivity
import com.google.android.material.textfield.TextInputLayout
import java.net.URLEncoder
import java.time.Duration
import java.util.concurrent.locks.LockSupport
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val service = StandIn.service()
    private lateinit var list: RecyclerView
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity

    @Before
    fun openList() {
        // Clears ChiakiNative's console state left by an earlier test before signing in.
        ChiakiNative.reset()
        signIn()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        list = main.findViewById(R.id.hostsRecyclerView)
    }

    /** Closes the list as a user leaving it would, so that its items' loops end with this test. */
    @After
    fun stop() {
        controller.close()
        service.close()
    }

    private val adapter get() = list.adapter as DisplayHostRecyclerViewAdapter
    /**
     * The holder is null until the RecyclerView has laid out that position, so callers wait for it
     * first.
     */
    private fun item(index: Int) = list.findViewHolderForAdapterPosition(index)!!.itemView

    /**
     * The long click opens the item's popup menu, and the latest popup's entry with the given id
     * is run as if tapped.
     */
    private fun menuAction(index: Int, action: Int) {
        item(index).performLongClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(action, 0)
    }

    @Test
    fun listShowsTheConsoleWithStatusAndExpiryAndWakeupMovesItToReady() {
        // Row 0 is the manual host and row 1 the discovered console, as the casts below assume.
        idleUntil { adapter.hosts.size == 2 && item(0).findViewById<TextView>(R.id.statusTextView).text == "Спит" }
        assertEquals("127.0.0.1", (adapter.hosts[0] as ManualDisplayHost).host)
        assertEquals("PS5-Remote", adapter.hosts[0].name)
        idleUntil { item(0).findViewById<TextView>(R.id.subscriptionTimeTextView).text == "Истекла" }
        // Compares the state icon through the resource id kept in the view's tag under key -1000.
        val icon = { item(1).findViewById<android.widget.ImageView>(R.id.stateIndicatorImageView).getTag(-1000) }
        assertEquals(R.drawable.ic_console_ps5_standby, icon())

        menuAction(0, R.id.action_wakeup)
        // The wakeup from row 0's menu must show in row 1's discovered state, and then in its
        // icon.
        idleUntil { (adapter.hosts[1] as DiscoveredDisplayHost).discoveredHost.state == DiscoveryHost.State.READY }
        idleUntil { icon() == R.drawable.ic_console_ps5_ready }
    }

    @Test
    fun statusUpdatesStopWhileTheListIsAwayAndComeBackAfterAStream() {
        val status = { index: Int -> item(index).findViewById<TextView>(R.id.statusTextView).text.toString() }
        idleUntil { adapter.hosts.size == 2 && status(0) == "Спит" && status(1) == "Спит" && item(0).findViewById<TextView>(R.id.subscriptionTimeTextView).text == "Истекла" }
        controller.pause()
        // The mark drops earlier calls. Two simulated minutes and a second of real time while
        // paused must then bring no status or expiry requests.
        service.methodsSinceLastMark()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        LockSupport.parkNanos(1_000_000_000L)
        assertEquals(emptyList<String>(), service.methodsSinceLastMark().filter { it == "method get-console-status" || it == "method get-date-exp" })

        // The console wakes while the list is away, as the splash wakes it; discovery's change rebinds the found console's item.
        item(0).performClick()
        wake()
        idleUntil { (adapter.hosts[1] as DiscoveredDisplayHost).discoveredHost.state == DiscoveryHost.State.READY }
        // The stream is built from the splash intent's extras and runs for a simulated minute
        // before it is paused.
        val stream = Robolectric.buildActivity(StreamActivity::class.java,
            Intent(app, StreamActivity::class.java).putExtras(shadowOf(main).nextStartedActivity)).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        stream.pause()
        // The status changes on the service while both screens are away, so only polling resumed
        // by controller.resume() can show it in both rows.
        service.call("method=set-console-status&np=NP-0001&value=" + URLEncoder.encode("Оффлайн", "UTF-8"))
        controller.resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        idleUntil { status(0) == "Оффлайн" && status(1) == "Оффлайн" }
        // Closed here so the stream's lifecycle ends within this test.
        stream.close()
    }

    @Test
    fun tapOpensTheSplashWithTheConnectInfoAndAddButtonOpensTheRefresh() {
        idleUntil { adapter.hosts.isNotEmpty() }
        item(0).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(StreamSplashActivity::class.java.name, intent.component?.className)
        @Suppress("DEPRECATION")
        val info = intent.getParcelableExtra<ConnectInfo>(StreamSplashActivity.EXTRA_CONNECT_INFO)!!
        val registered = getDatabase(app).registeredHostDao().getAll().blockingFirst().single()
        assertEquals("127.0.0.1", info.host)
        assertTrue(info.ps5)
        assertArrayEquals(registered.rpRegistKey, info.registKey)
        assertArrayEquals(registered.rpKey, info.morning)
        assertEquals(1280, info.videoProfile.width)

        // The add button is the extra row after all hosts, at position hosts.size. It has to be
        // scrolled into view before it has a holder.
        list.scrollToPosition(adapter.hosts.size)
        idleUntil { list.findViewHolderForAdapterPosition(adapter.hosts.size) != null }
        item(adapter.hosts.size).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentByTag("auto_config") != null)
    }

    @Test
    fun editChecksAndChangesTheAddressAndDeleteAsksFirst() {
        idleUntil { adapter.hosts.isNotEmpty() }
        menuAction(0, R.id.action_edit)
        val editIntent = shadowOf(main).nextStartedActivity
        val edit = Robolectric.buildActivity(EditManualConsoleActivity::class.java, editIntent).setup().get()
        val hostField = edit.findViewById<EditText>(R.id.hostEditText)
        idleUntil { hostField.text.toString() == "127.0.0.1" }
        // An invalid host keeps the screen open with an error on the field. A valid host saves and
        // finishes it.
        hostField.setText("bad host!")
        edit.findViewById<Button>(R.id.saveButton).performClick()
        assertEquals(app.getString(R.string.entered_host_invalid), edit.findViewById<TextInputLayout>(R.id.hostTextInputLayout).error)
        hostField.setText("ps5.local")
        edit.findViewById<Button>(R.id.saveButton).performClick()
        idleUntil { edit.isFinishing }
        idleUntil { adapter.hosts.firstOrNull()?.host == "ps5.local" }
        // The name survives the address change, so the edited manual host stays linked to its
        // registered host.
        assertEquals("PS5-Remote", adapter.hosts[0].name)

        menuAction(0, R.id.action_delete)
        // Delete asks first, and the manual row disappears only after the positive button is
        // pressed.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.alert_message_delete_manual_host), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { adapter.hosts.none { it is ManualDisplayHost } }
    }

    @Test
    fun registrationChecksThePinStoresTheConsoleAndAsksBeforeOverwriting() {
        fun regist(pin: String): RegistActivity {
            val activity = Robolectric.buildActivity(RegistActivity::class.java,
                Intent(app, RegistActivity::class.java).putExtra(RegistActivity.EXTRA_HOST, "127.0.0.1")).setup().get()
            val binding = ActivityRegistBinding.bind(activity.findViewById(R.id.rootLayout))
            binding.psnIdEditText.setText(Base64.encodeToString(ByteArray(8) { it.toByte() }, Base64.NO_WRAP))
            binding.pinEditText.setText(pin)
            binding.registButton.performClick()
            return activity
        }
        val bad = regist("1234")
        // A 4-digit PIN is rejected with the message that names 8 digits.
        assertEquals(app.getString(R.string.regist_pin_invalid, 8), ActivityRegistBinding.bind(bad.findViewById(R.id.rootLayout)).pinTextInputLayout.error)

        // A valid PIN starts RegistExecuteActivity, and run builds that activity from the started
        // intent.
        val run = { Robolectric.buildActivity(RegistExecuteActivity::class.java, shadowOf(regist("12345678")).nextStartedActivity).setup().get() }
        // The host imported at sign-in is kept so the test can show that overwriting changes its
        // rpKey.
        val imported = getDatabase(app).registeredHostDao().getAll().blockingFirst().single()
        val overwrite = run()
        // The console is already registered, so the execution asks before overwriting, and the
        // positive button confirms.
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text == app.getString(R.string.alert_regist_duplicate) }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { overwrite.findViewById<TextView>(R.id.infoTextView).text == app.getString(R.string.regist_info_success) }
        val registered = getDatabase(app).registeredHostDao().getAll().blockingFirst().single()
        assertTrue(!registered.rpKey.contentEquals(imported.rpKey))
        // After the overwrite, the manual host still points to the single registered row.
        assertEquals(registered.id, getDatabase(app).manualHostDao().getAll().blockingFirst().single().registeredHost)

        // With no registered host, the same run succeeds without the prompt and stores PS5-Remote.
        getDatabase(app).registeredHostDao().deleteAll().blockingAwait()
        val first = run()
        idleUntil { first.findViewById<TextView>(R.id.infoTextView).text == app.getString(R.string.regist_info_success) }
        assertEquals(listOf("PS5-Remote"), getDatabase(app).registeredHostDao().getAll().blockingFirst().map { it.serverNickname })
    }
}
