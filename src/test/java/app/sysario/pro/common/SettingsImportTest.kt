/*
 * Runs importSettingsFromUri on temporary files in ini and JSON form, and exportSettings, against
 * the app database, then compares the stored hosts as nickname and address pairs. The ini holds
 * three registered hosts, one of which the import filters out by its target, and two manual hosts,
 * one of them linked by MAC. With isAutoConfig, the import runs without asking and the helper
 * waits for its completion callback. Otherwise a confirmation dialog appears first and the helper
 * returns at once.
 */
package app.sysario.pro.common

import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.sysario.pro.R
import app.sysario.pro.lib.Target
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsImportTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val database = getDatabase(activity)

    private fun import(content: String, isAutoConfig: Boolean = true) {
        val file = File.createTempFile("settings", ".chiaki").apply { writeText(content) }
        var done = false
        importSettingsFromUri(activity, Uri.fromFile(file), CompositeDisposable(), false, false, false, isAutoConfig) { done = true }
        if (!isAutoConfig) return
        val deadline = System.currentTimeMillis() + 10_000
        // Polls every 10 ms for at most ten seconds, idling the main looper so that the completion
        // callback posted there can run.
        while (!done && System.currentTimeMillis() < deadline) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(done)
    }

    /** nickname -> host of each stored manual host with a registered host, plus the unlinked hosts under null. */
    private fun stored(): List<Pair<String?, String>> {
        // Keyed by id so that each manual host's registeredHost reference finds its nickname.
        // Sorting by address makes the result independent of insertion order.
        val registered = database.registeredHostDao().getAll().blockingFirst().associateBy { it.id }
        return database.manualHostDao().getAll().blockingFirst()
            .map { registered[it.registeredHost]?.serverNickname to it.host }.sortedBy { it.second }
    }

    private fun hostLines(n: Int, nickname: String, mac: String, target: Int) = """
        $n\server_mac=@ByteArray($mac)
        $n\server_nickname=$nickname
        $n\target=$target
        $n\rp_regist_key=@ByteArray(000102030405060708090a0b0c0d0e0f)
        $n\rp_key_type=2
        $n\rp_key=@ByteArray(101112131415161718191a1b1c1d1e1f)
    """.trimIndent()

    private val ini = listOf(
        "[registered_hosts]",
        hostLines(1, "PS5-A", "0a0b0c0d0e01", 1000100),
        hostLines(2, "PS5-B", "0a0b0c0d0e02", 1000000),
        hostLines(3, "PS4-C", "0a0b0c0d0e03", 1000),
        "[manual_hosts]",
        "1\\host=ps5-a.local",
        "1\\registered=true",
        "1\\registered_mac=@ByteArray(0a0b0c0d0e01)",
        "2\\host=other.local"
    ).joinToString("\n")

    @Test
    fun iniImportReplacesHostsAndLinksThemByMacTwiceWithoutDuplicates() {
        import(ini)
        import(ini)
        assertEquals(listOf("PS5-B" to "0.0.0.0", null to "other.local", "PS5-A" to "ps5-a.local"), stored())
        val hosts = database.registeredHostDao().getAll().blockingFirst()
        assertEquals(listOf(Target.PS5_1, Target.PS5_UNKNOWN), hosts.map { it.target })
        // The last key byte is present, so the 16-byte key is stored whole.
        assertEquals(0x0f.toByte(), hosts[0].rpRegistKey[15])
        assertEquals("0a:0b:0c:0d:0e:01", hosts[0].serverMac.toString())
    }

    @Test
    fun jsonAndRpaFilesImportAndExportGivesTheSameHostsBack() {
        import(ini)
        // Exported before the JSON import replaces the hosts, so importing it again later must
        // bring back the ini's three rows.
        val exported = exportSettings(activity).blockingGet().readText()
        import("""{"PS5-Mac":"AA:BB:CC:DD:EE:FF","PS5-RegistKey":"c0ffee00","RP-Key":"00112233445566778899aabbccddeeff","RP-KeyType":2,"PS5-Nickname":"RPA-PS5","Host":"rpa.local"}""")
        assertEquals(listOf("RPA-PS5" to "rpa.local"), stored())
        val rpa = database.registeredHostDao().getByMac(MacAddress(0xaabbccddeeffL)).blockingGet()
        // The 4-byte key from the hex string is stored zero-padded: c0 ff ee 00 followed by 0.
        assertEquals(listOf(0xc0, 0xff, 0xee, 0, 0).map { it.toByte() }, rpa.rpRegistKey.take(5))

        import(exported)
        assertEquals(listOf("PS5-B" to "0.0.0.0", null to "other.local", "PS5-A" to "ps5-a.local"), stored())
    }

    @Test
    fun manualImportAsksFirstAndReportsABadFile() {
        import("not a settings file", isAutoConfig = false)
        val message = { ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString() }
        assertEquals(activity.getString(R.string.alert_message_import_failed), message())

        import(ini, isAutoConfig = false)
        // The dialog shows the counts 2 and 3, and nothing is stored until its positive button is
        // pressed.
        assertEquals(activity.getString(R.string.alert_message_import, 2, 3), message())
        assertEquals(emptyList<Pair<String?, String>>(), stored())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val deadline = System.currentTimeMillis() + 10_000
        // After confirmation the import runs in the background, so the test polls for up to ten
        // seconds until three rows appear.
        while (stored().size < 3 && System.currentTimeMillis() < deadline) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertEquals(3, stored().size)
    }
}
