/*
 * Exercises the settings screen end to end under Robolectric. The activity is built once per test
 * instance, and helpers find the fragment currently shown and navigate into sub-screens. Each test
 * changes values through the preference widgets or buttons, then checks them through Preferences,
 * the database, dialogs or started intents. The areas covered are switches and lists, numeric
 * fields with unit conversion, the audio output list, decoder choice, registered hosts, key
 * remapping, session logs and an export/import round trip. Checks that depend on later updates
 * poll with idleUntil.
 */
package app.sysario.pro.settings

import android.app.Application
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.sysario.pro.R
import app.sysario.pro.common.DecoderInfo
import app.sysario.pro.common.LogManager
import app.sysario.pro.common.MacAddress
import app.sysario.pro.common.ManualHost
import app.sysario.pro.common.Preferences
import app.sysario.pro.common.RegisteredHost
import app.sysario.pro.common.getDatabase
import app.sysario.pro.freshFileProviderRoots
import app.sysario.pro.idleUntil
import app.sysario.pro.lib.Codec
import app.sysario.pro.lib.Target
import app.sysario.pro.regist.RegistActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * setup() takes the activity through create, start and resume before any test body runs, so
     * every test starts on the root settings screen.
     */
    private val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
    private val activity get() = controller.get()
    /**
     * Rows inserted through this handle are expected to show up in the screens' lists, as the host
     * tests check.
     */
    private val database = getDatabase(app)

    private fun current(): Fragment {
        // Idling first lets pending fragment transactions commit, so the lookup returns the
        // fragment just navigated to rather than the previous one.
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.settingsFragment)!!
    }
    private fun <T : Preference> pref(key: String) = (current() as PreferenceFragmentCompat).findPreference<T>(key)!!
    private fun open(key: String): Fragment {
        val root = current() as PreferenceFragmentCompat
        val preference = root.findPreference<Preference>(key)!!
        // A preference that names a fragment is opened through the activity's start-fragment
        // callback, as a click would be. Other preferences are clicked directly, which is how
        // action entries such as import, export or decoder info are triggered.
        if (preference.fragment != null) activity.onPreferenceStartFragment(root, preference) else preference.performClick()
        return current()
    }
    /**
     * Builds a host whose MAC, nickname and 16-byte regist key all derive from n; for example,
     * host(7) is nicknamed PS5-7 and has a key filled with the byte 7.
     */
    private fun host(n: Int) = RegisteredHost(target = Target.PS5_1, apSsid = null, apBssid = null, apKey = null, apName = null,
        serverMac = MacAddress(n.toLong()), serverNickname = "PS5-$n", rpRegistKey = ByteArray(16) { n.toByte() }, rpKeyType = 2, rpKey = ByteArray(16))

    @Test
    fun everyKeyOnTheScreenReadsBackThroughPreferences() {
        val preferences = Preferences(app)
        val dataStore = DataStore(preferences)
        // Flattens nested groups recursively so that only leaf preferences are counted.
        fun all(group: PreferenceGroup): List<Preference> = (0 until group.preferenceCount).flatMap {
            val p = group.getPreference(it)
            if (p is PreferenceGroup) all(p) else listOf(p)
        }
        val screen = all((current() as PreferenceFragmentCompat).preferenceScreen)
        val switches = screen.filterIsInstance<SwitchPreferenceCompat>()
        // These counts pin the screen's contents: adding or removing a switch or a list on the
        // screen makes them fail until they are updated.
        assertEquals(13, switches.size)
        for (switch in switches) {
            // Flipping each switch's current state guarantees a change. The opposite default
            // passed to getBoolean makes the assertion fail if nothing was stored.
            val value = !switch.isChecked
            switch.isChecked = value
            assertEquals(switch.key, value, dataStore.getBoolean(switch.key, !value))
        }
        val lists = screen.filterIsInstance<ListPreference>()
        assertEquals(11, lists.size)
        for (list in lists) {
            // The last entry value is chosen for every list; for the resolution list that value
            // must be 1080p, as checked after the loop.
            val value = list.entryValues.last().toString()
            list.value = value
            assertEquals(list.key, value, dataStore.getString(list.key, null))
        }
        assertEquals(Preferences.Resolution.RES_1080P, preferences.resolution)

        val bitrate = pref<EditTextPreference>(preferences.bitrateKey)
        // With no bitrate text, the summary shows the automatic value, expected here as 15000.
        assertEquals("Автоматически (15000 кбит/с)", bitrate.summary)
        bitrate.text = "12000"
        assertEquals(12000, preferences.bitrate)
        // Non-numeric text reads back as null, meaning no fixed bitrate.
        bitrate.text = "много"
        assertNull(preferences.bitrate)
        val packetLoss = pref<EditTextPreference>(preferences.networkMaxPacketLossKey)
        // Packet loss is typed as a percentage and read back as a fraction, so 2.5 becomes 0.025.
        packetLoss.text = "2.5"
        assertEquals(0.025f, preferences.networkMaxPacketLoss, 1e-6f)
        // An out-of-range 150 leaves the read-back value at the previous 0.025.
        packetLoss.text = "150"
        assertEquals(0.025f, preferences.networkMaxPacketLoss, 1e-6f)

        val registered = pref<Preference>("registered_hosts")
        assertEquals("Консолей: 0", registered.summary)
        database.registeredHostDao().insert(host(1)).blockingGet()
        // The count in the summary changes after the insert without reopening the screen, so it is
        // polled.
        idleUntil { registered.summary == "Консолей: 1" }
    }

    @Test
    fun networkLimitsShowInTheUnitsTheyWereTypedInAfterReopening() {
        val preferences = Preferences(app)
        val keys = listOf(preferences.networkMinBandwidth1080pKey, preferences.networkMinBandwidth720pKey,
            preferences.networkMaxRttKey, preferences.networkMaxPacketLossKey)
        // The typed values convert on read as follows: 28 and 12 are multiplied by 1,000,000, 90
        // becomes 90,000, and 3.5 becomes 0.035.
        val typed = listOf("28", "12", "90", "3.5")
        keys.zip(typed).forEach { (key, text) -> pref<EditTextPreference>(key).text = text }
        assertEquals(listOf(28_000_000L, 12_000_000L, 90_000L), listOf(preferences.networkMinBandwidth1080p,
            preferences.networkMinBandwidth720p, preferences.networkMaxRtt))
        assertEquals(0.035f, preferences.networkMaxPacketLoss, 1e-6f)

        // A new activity must show the original typed text, not the converted stored numbers.
        val reopened = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = reopened.supportFragmentManager.findFragmentById(R.id.settingsFragment) as PreferenceFragmentCompat
        assertEquals(typed, keys.map { screen.findPreference<EditTextPreference>(it)!!.text })
    }

    @Test
    fun audioOutputListOffersTheDeviceOutputsAndTheChoiceReadsBackWithItsName() {
        // The builder sets only the device type, so the device id and name are written by
        // reflection onto the device's port object.
        fun output(id: Int, type: Int, name: String) = AudioDeviceInfoBuilder.newBuilder().setType(type).build().also {
            val port = ReflectionHelpers.getField<Any>(it, "mPort")
            ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(port, "mHandle"), "mId", id)
            ReflectionHelpers.setField(port, "mName", name)
        }
        shadowOf(app.getSystemService(AudioManager::class.java)).setOutputDevices(listOf(
            output(21, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "speaker"), output(35, AudioDeviceInfo.TYPE_USB_HEADSET, "USB-DAC")))
        // A new activity is built after the outputs are registered, so its list is filled from
        // them.
        val reopened = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = reopened.supportFragmentManager.findFragmentById(R.id.settingsFragment) as PreferenceFragmentCompat
        val list = screen.findPreference<ListPreference>(Preferences(app).audioOutputDeviceKey)!!
        // Entry 0 is the automatic choice. The built-in speaker shows a type label, while the USB
        // device shows its own name, and the entry values are the device ids.
        assertEquals(listOf("Автоматически", "Встроенный динамик", "USB-DAC"), list.entries.map { it.toString() })
        assertEquals(listOf("0", "21", "35"), list.entryValues.map { it.toString() })
        list.value = "35"
        // The stored choice keeps both the id and the name of the selected output.
        assertEquals(Preferences.AudioOutputDevice(35, "USB-DAC"), Preferences(app).audioOutputDevice)
    }

    @Test
    fun videoDecoderChoiceIsStoredAndAutoStoresNone() {
        val fragment = open(app.getString(R.string.preferences_video_decoder_key)) as PreferenceFragmentCompat
        val h264 = fragment.findPreference<ListPreference>("h264_decoder")!!
        // Any decoder name is stored as given, while "auto" clears the choice so that the getter
        // returns null.
        h264.value = "c2.example.avc.decoder"
        assertEquals("c2.example.avc.decoder", Preferences(app).getVideoDecoderName(Codec.CODEC_H264))
        h264.value = "auto"
        assertNull(Preferences(app).getVideoDecoderName(Codec.CODEC_H264))

        // Returns to the root screen so the decoder-info entry can be found there.
        activity.supportFragmentManager.popBackStackImmediate()
        open(app.getString(R.string.preferences_decoder_info_key))
        assertEquals(DecoderInfo.getAvailableDecodersInfo(),
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun registeredConsolesListDeletesAfterAskingAndOpensRegistration() {
        database.registeredHostDao().insert(host(7)).blockingGet()
        val fragment = open("registered_hosts")
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.hostsRecyclerView)
        // Rows appear only once the host list has loaded, so the test waits for the first holder.
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("PS5-7", row.findViewById<TextView>(R.id.nameTextView).text)
        // Tapping a row asks for deletion. Confirming removes the host, after which the empty
        // notice becomes visible.
        row.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.alert_message_delete_registered_host), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val empty = fragment.requireView().findViewById<TextView>(R.id.emptyInfoTextView)
        idleUntil { empty.visibility == android.view.View.VISIBLE }

        // The floating button starts the registration activity.
        fragment.requireView().findViewById<android.view.View>(R.id.floatingActionButton).performClick()
        assertEquals(RegistActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun anOpenScreenAndItsTitleStayAfterRotationAndBackReturnsToTheRoot() {
        fun title() = activity.findViewById<TextView>(R.id.titleTextView).text.toString()
        open(app.getString(R.string.preferences_key_remapping_key))
        // recreate acts like a configuration change such as rotation, and the sub-screen and its
        // title must both be restored.
        controller.recreate()
        assertTrue(current() is SettingsKeyRemappingFragment)
        assertEquals((current() as TitleFragment).getTitle(app.resources), title())

        // Back pops to the root screen instead of finishing the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(current() is SettingsFragment)
        assertEquals((current() as TitleFragment).getTitle(app.resources), title())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun remappedKeySurvivesARestartAndResetRestoresTheDefaults() {
        val fragment = open(app.getString(R.string.preferences_key_remapping_key))
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.buttonsRecyclerView)
        idleUntil { list.findViewHolderForAdapterPosition(0) != null }
        // Clicks the first button row; the test expects it to hold the cross mapping.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val capture = ShadowDialog.getLatestDialog() as AlertDialog
        // The capture dialog takes the next key event. R2 is pressed and confirmed with OK, and
        // then apply stores the mapping.
        capture.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R2))
        capture.findViewById<android.view.View>(R.id.okButton)!!.performClick()
        fragment.requireView().findViewById<android.view.View>(R.id.applyButton).performClick()

        // A new activity reading Preferences shows that the mapping was persisted, not just held
        // by the screen.
        val restarted = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals(KeyEvent.KEYCODE_BUTTON_R2, Preferences(restarted).keyRemapping["cross"])

        // Reset is pressed on the original fragment, and it asks for confirmation before the
        // defaults are restored.
        fragment.requireView().findViewById<android.view.View>(R.id.resetButton).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.key_remapping_reset_confirm), confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Preferences.defaultKeyRemapping, Preferences(app).keyRemapping)
    }

    @Test
    fun sessionLogsListNewestFirstOpenInTheViewerAndShare() {
        freshFileProviderRoots()
        val logs = LogManager(app)
        val older = logs.createNewFile().also { it.file.writeText("[I] old\n") }
        // The short pause separates the creation of the two files so that newest-first order is
        // determined.
        Thread.sleep(5)
        val newer = logs.createNewFile().also { it.file.writeText("[E] new\n") }
        val fragment = open("session_logs")
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.logsRecyclerView)
        idleUntil { list.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf(newer.filename, older.filename), (0..1).map {
            list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.summaryTextView).text.toString()
        })
        // Tapping a row opens the viewer with the file's absolute path in the extra.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(newer.file.absolutePath, view.getStringExtra(LogViewerActivity.EXTRA_LOG_PATH))
        // Share starts a chooser whose wrapped intent carries a content URI, and reading that URI
        // through the resolver must return the file's exact text.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.shareButton).performClick()
        @Suppress("DEPRECATION")
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("[E] new\n", app.contentResolver.openInputStream(uri)!!.reader().readText())
    }

    @Test
    fun exportThenImportGivesTheTwoHostsBack() {
        freshFileProviderRoots()
        // Each insert returns the generated id, which links a manual host to its registered host.
        val ids = listOf(host(1), host(2)).map { database.registeredHostDao().insert(it).blockingGet() }
        ids.forEach { database.manualHostDao().insert(ManualHost(host = "ps5-$it.local", registeredHost = it)).blockingAwait() }
        open(app.getString(R.string.preferences_export_settings_key))
        // Export finishes by starting a chooser, so the test waits for it; the wrapped intent's
        // stream URI is the exported file.
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        @Suppress("DEPRECATION")
        val exported = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // Both tables are emptied so that the import has to recreate every row.
        database.manualHostDao().deleteAll().blockingAwait()
        database.registeredHostDao().deleteAll().blockingAwait()

        open(app.getString(R.string.preferences_import_settings_key))
        // Import first asks for a file. Returning the exported URI as the result and confirming
        // the dialog starts the restore.
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(exported))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { database.manualHostDao().getAll().blockingFirst().size == 2 }
        val registered = database.registeredHostDao().getAll().blockingFirst().associateBy { it.id }
        // Ids may change on import, so hosts are matched as nickname-to-address pairs through the
        // new registered-host ids.
        assertEquals(setOf("PS5-1" to "ps5-${ids[0]}.local", "PS5-2" to "ps5-${ids[1]}.local"),
            database.manualHostDao().getAll().blockingFirst().map { registered.getValue(it.registeredHost!!).serverNickname to it.host }.toSet())
        // Every regist key must come back at its full 16 bytes.
        assertTrue(registered.values.all { it.rpRegistKey.size == 16 })
    }
}
