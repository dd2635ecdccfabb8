/*
 * Imports and exports the stored console hosts as settings files. parseSettings turns file bytes
 * into SerializedSettings from one of three formats. replaceHosts then swaps the database contents
 * for them and records an import batch, and importSettingsFromUri connects the two, with optional
 * confirmation. For export, exportSettings reads both host tables into a JSON file in the cache
 * folder, and exportAllSettings shares that file through a FileProvider. One Moshi instance with
 * the byte-array adapter serves both directions.
 */
package app.sysario.pro.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.sysario.pro.R
import app.sysario.pro.lib.Target
import com.squareup.moshi.Moshi
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import org.json.JSONObject

/**
 * FileProvider.getUriForFile in exportAllSettings needs a provider declared under exactly this
 * authority.
 */
fun getFileProviderAuthority() = "app.sysario.pro.fileprovider"

/**
 * The byte-array adapter is added here so that the key fields of registered hosts have an adapter
 * to resolve to.
 */
private val moshi: Moshi = Moshi.Builder().add(ByteArrayJsonAdapter()).build()

/**
 * Reads a settings file: the app's own JSON export, a QSettings INI or an RPA JSON.
 */
@Throws(IOException::class)
fun parseSettings(content: ByteArray): SerializedSettings {
    val text = String(content, Charsets.UTF_8).trim()
    // Anything not starting with a brace is accepted only if it has one of the two INI section
    // headers; otherwise it is rejected as an unknown format.
    if (!text.startsWith("{")) {
        if (!text.contains("[registered_hosts]") && !text.contains("[manual_hosts]")) throw IOException("Unknown settings format")
        return IniImporter.parseIniToSettings(content.inputStream())
    }
    val json = JSONObject(text)
    // Either host key marks the app's own format. Any other JSON object is read as an RPA config.
    if (json.has("registered_hosts") || json.has("manual_hosts"))
        return moshi.adapter(SerializedSettings::class.java).fromJson(text) ?: throw IOException("Empty settings")
    val rpa = moshi.adapter(RpaConfig::class.java).fromJson(text) ?: throw IOException("Empty RPA config")
    // An RPA config must carry the console MAC. Its hex text becomes the bytes of the MacAddress.
    val mac = MacAddress(hexBytes(rpa.ps5Mac ?: throw IOException("RPA config without PS5-Mac")))
    // An RPA config always yields exactly one host, and it is always treated as a PS5.
    val host = SerializedRegisteredHost(
        target = Target.PS5_1,
        apSsid = null,
        apBssid = rpa.apBssid,
        apKey = null,
        apName = rpa.apName,
        serverMac = mac,
        serverNickname = rpa.ps5Nickname,
        rpRegistKey = hexBytes(rpa.ps5RegistKey ?: "").copyOf(16),
        rpKeyType = rpa.rpKeyType ?: 2,
        rpKey = hexBytes(rpa.rpKey ?: "").copyOf(16)
    )
    // The manual host is linked to the registered host by giving both the same MAC.
    return SerializedSettings(listOf(host), listOf(SerializedManualHost(rpa.host ?: "0.0.0.0", mac)))
}

private fun hexBytes(hex: String): ByteArray {
    // Separators are dropped first, so "AA:BB:CC" becomes "AABBCC" and yields the bytes 0xAA, 0xBB
    // and 0xCC. Letters beyond hex pass the filter and make toInt(16) throw NumberFormatException.
    val digits = hex.filter { it.isLetterOrDigit() }
    if (digits.length % 2 != 0) throw IOException("Odd hex length")
    return ByteArray(digits.length / 2) { digits.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}

/**
 * Replaces the stored registered and manual hosts with those of [settings]; each manual host is
 * linked to the registered host of its MAC.
 */
fun replaceHosts(database: AppDatabase, settings: SerializedSettings, source: String) = Completable.fromAction {
    // Everything is deleted first, so the file replaces the stored hosts instead of merging with
    // them. The blocking calls run on whatever scheduler subscribes to the Completable.
    database.manualHostDao().deleteAll().blockingAwait()
    database.registeredHostDao().deleteAll().blockingAwait()
    // Maps each MAC to the row id of its newly inserted host. If two hosts share a MAC, associate
    // keeps the last one, so manual hosts link to that one.
    val ids = settings.registeredHosts.associate { it.serverMac to database.registeredHostDao().insert(RegisteredHost(it)).blockingGet() }
    val batchId = database.importDao().insertBatch(ImportBatch(source = source, importedAt = System.currentTimeMillis()))
    // A manual host whose MAC matches no registered host in the file, or that has no MAC, is
    // stored without a link.
    val hosts = settings.manualHosts.map { ManualHost(host = it.host, registeredHost = it.serverMac?.let(ids::get)) }
    hosts.forEach { database.manualHostDao().insert(it).blockingAwait() }
    // Each manual host is also recorded against this batch, along with its resolved link.
    database.importDao().insertEntries(hosts.map { ImportEntry(batchId = batchId, host = it.host, registeredHost = it.registeredHost) })
}

/**
 * Imports the settings file at [uri]. The file's hosts replace the stored ones; the include flags
 * name content that these formats do not carry. Unless [isAutoConfig], the user is asked first
 * and a bad file is reported in a dialog; an auto-configuration throws on a bad file.
 */
fun importSettingsFromUri(
    activity: Activity,
    uri: Uri,
    disposable: CompositeDisposable,
    includeDiscoveredHosts: Boolean,
    includeRegisteredHosts: Boolean,
    includeApplicationSettings: Boolean,
    isAutoConfig: Boolean,
    onSuccess: () -> Unit
) {
    val settings = try {
        // The whole file is read into memory. A null stream from the resolver becomes an
        // IOException and is handled like a parse failure.
        val content = activity.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw IOException("Cannot open $uri")
        parseSettings(content)
    } catch (e: Exception) {
        Log.e("SettingsImport", "Failed to read settings from $uri", e)
        // Auto-configuration rethrows the failure with its cause. Interactive use shows a dialog
        // and stops.
        if (isAutoConfig) throw IOException("Failed to read settings: ${e.message}", e)
        AlertDialog.Builder(activity)
            .setMessage(R.string.alert_message_import_failed)
            .setPositiveButton(R.string.action_import_failed_ack, null)
            .show()
        return
    }
    // Kept as a lambda so it can run directly or from the dialog button. A storage failure is only
    // logged, and onSuccess is not called.
    val import = {
        disposable.add(replaceHosts(getDatabase(activity), settings, uri.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onSuccess) { Log.e("SettingsImport", "Failed to store imported hosts", it) })
    }
    if (isAutoConfig) {
        import()
        return
    }
    AlertDialog.Builder(activity)
        .setTitle(R.string.alert_title_import)
        .setMessage(activity.getString(R.string.alert_message_import, settings.registeredHosts.size, settings.manualHosts.size))
        .setPositiveButton(R.string.action_import_import) { _, _ -> import() }
        .setNegativeButton(R.string.action_import_cancel, null)
        .show()
}

/** Writes the stored hosts as settings JSON to a shareable file in the cache folder. */
fun exportSettings(context: Context): Single<File> {
    val database = getDatabase(context)
    // Takes the first emission of each table and combines the two. The zip emits only after both
    // have emitted.
    return Single.zip(
        database.registeredHostDao().getAll().firstOrError(),
        database.manualHostDao().getAll().firstOrError()
    ) { registered, manual ->
        val macs = registered.associate { it.id to it.serverMac }
        val settings = SerializedSettings(
            registered.map { SerializedRegisteredHost(it) },
            manual.map { SerializedManualHost(it.host, it.registeredHost?.let(macs::get)) }
        )
        // The file name is fixed, so each export overwrites the previous one. mkdirs makes sure
        // the folder exists before writing.
        File(context.cacheDir, "export_settings").apply { mkdirs() }.resolve("chiaki_settings.chiaki").apply {
            writeText(moshi.adapter(SerializedSettings::class.java).toJson(settings))
        }
    }
}

/** Exports the stored hosts and offers the file to other apps. */
fun exportAllSettings(activity: Activity, disposable: CompositeDisposable) {
    // Writes the file on the io scheduler and starts the chooser back on the main thread.
    disposable.add(exportSettings(activity)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ file ->
            val intent = Intent(Intent.ACTION_SEND)
                .setType("application/json")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, getFileProviderAuthority(), file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The read-permission flag lets the app picked in the chooser open the content URI.
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.action_export_settings)))
        }) { Log.e("SettingsExport", "Failed to export settings", it) })
}
