/*
 * Builds the settings screen from the preferences XML over a DataStore wrapping Preferences. It
 * then fills list entries at runtime by pairing string resources with the enum values. The audio
 * output list is read from the system each time the screen is created. A SettingsViewModel
 * supplies the automatic bitrate and the registered console count as LiveData. Click listeners
 * open decoder info, the log screen, export, and a document picker whose result onActivityResult
 * imports. All export and import subscriptions share one CompositeDisposable, which is disposed in
 * onDestroy.
 */
package app.sysario.pro.settings

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import app.sysario.pro.R
import app.sysario.pro.common.DecoderInfo
import app.sysario.pro.common.Preferences
import app.sysario.pro.common.exportAllSettings
import app.sysario.pro.common.getDatabase
import app.sysario.pro.common.importSettingsFromUri
import io.reactivex.disposables.CompositeDisposable

/**
 * The settings screen: every key that [DataStore] maps, the screens for registered consoles, key
 * remapping, video decoder and session logs, decoder info, export and import.
 */
class SettingsFragment : PreferenceFragmentCompat(), TitleFragment {
    companion object {
        /**
         * The request code that links the document picker to onActivityResult.
         */
        private const val PICK_SETTINGS_FILE = 1
    }

    private val disposable = CompositeDisposable()

    override fun getTitle(resources: Resources): String = resources.getString(R.string.title_settings)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val preferences = Preferences(context)
        // Must be set before setPreferencesFromResource so the inflated preferences read and write
        // through DataStore.
        preferenceManager.preferenceDataStore = DataStore(preferences)
        setPreferencesFromResource(R.xml.preferences, rootKey)

        // Sets labels and stored values by position; a key missing from the XML is skipped.
        fun labelledList(key: String, entries: List<Pair<String, String>>) = findPreference<ListPreference>(key)?.let { pref ->
            pref.entries = entries.map { it.first }.toTypedArray()
            pref.entryValues = entries.map { it.second }.toTypedArray()
        }
        // zip pairs by position and drops the extra items of the longer list. The first label goes
        // with the first enum constant, so the label order must follow the enum's declaration
        // order.
        fun list(key: String, entries: List<Pair<Int, String>>) = labelledList(key, entries.map { getString(it.first) to it.second })
        list(preferences.resolutionKey, listOf(R.string.preferences_resolution_title_360p, R.string.preferences_resolution_title_540p,
            R.string.preferences_resolution_title_720p, R.string.preferences_resolution_title_1080p).zip(Preferences.Resolution.values().map { it.value }))
        list(preferences.fpsKey, listOf(R.string.preferences_fps_title_30, R.string.preferences_fps_title_60).zip(Preferences.FPS.values().map { it.value }))
        list(preferences.codecKey, listOf(R.string.preferences_codec_title_h264, R.string.preferences_codec_title_h265,
            R.string.preferences_codec_title_h265_hdr).zip(Preferences.Codec.values().map { it.value }))
        list(preferences.decoderTypeKey, listOf(R.string.preferences_decoder_type_mediacodec, R.string.preferences_decoder_type_ffmpeg)
            .zip(Preferences.DecoderType.values().map { it.value }))
        list(preferences.pixelFormatKey, listOf(R.string.preferences_pix_fmt_auto, R.string.preferences_pix_fmt_yuv420p, R.string.preferences_pix_fmt_yuv420p10le,
            R.string.preferences_pix_fmt_yuv422p, R.string.preferences_pix_fmt_yuv444p).zip(Preferences.PixelFormat.values().map { it.value }))
        list(preferences.rendererTypeKey, listOf(R.string.preferences_renderer_type_gles, R.string.preferences_renderer_type_vulkan,
            R.string.preferences_renderer_type_libplacebo).zip(Preferences.RendererType.values().map { it.value }))
        // The device's audio outputs by id after the automatic choice, each name stored where DataStore and Preferences read it.
        val outputs = context.getSystemService(AudioManager::class.java).getDevices(AudioManager.GET_DEVICES_OUTPUTS).map {
            (if (it.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) getString(R.string.preferences_audio_output_device_builtin_speaker)
                else it.productName.toString()) to it.id.toString()
        }
        // Each name is saved under "<audio key>_name_<id>", for example id 12 gives "<audio
        // key>_name_12". apply() writes in the background.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .apply { outputs.forEach { (name, id) -> putString("${preferences.audioOutputDeviceKey}_name_$id", name) } }.apply()
        // "0" is the automatic choice and always comes first, ahead of the devices found.
        labelledList(preferences.audioOutputDeviceKey, listOf(getString(R.string.preferences_audio_output_device_auto) to "0") + outputs)

        // The factory hands the ViewModel the database and preferences. The provider keeps one
        // instance per fragment across configuration changes.
        val viewModel = ViewModelProvider(this, viewModelFactory {
            initializer { SettingsViewModel(getDatabase(context), preferences) }
        })[SettingsViewModel::class.java]
        val bitrate = findPreference<EditTextPreference>(preferences.bitrateKey)
        // The summary is rebuilt whenever the automatic value changes. A fixed bitrate is shown as
        // is; otherwise the text shows the automatic value.
        viewModel.bitrateAuto.observe(this) { auto ->
            bitrate?.summaryProvider = Preference.SummaryProvider<EditTextPreference> {
                preferences.bitrate?.toString() ?: getString(R.string.preferences_bitrate_auto, auto)
            }
        }
        val registeredHosts = findPreference<Preference>("registered_hosts")
        viewModel.registeredHostsCount.observe(this) { count ->
            registeredHosts?.summary = getString(R.string.preferences_registered_hosts_summary, count)
        }

        findPreference<Preference>(getString(R.string.preferences_decoder_info_key))?.setOnPreferenceClickListener {
            // Lists the available decoders in a dialog; true marks the click as handled.
            AlertDialog.Builder(context)
                .setTitle(R.string.preferences_decoder_info_title)
                .setMessage(DecoderInfo.getAvailableDecodersInfo())
                .setPositiveButton(android.R.string.ok, null)
                .show()
            true
        }
        findPreference<Preference>("session_logs")?.setOnPreferenceClickListener {
            // Puts the log screen in place of this fragment; back returns here.
            parentFragmentManager.beginTransaction()
                .replace(R.id.settingsFragment, SettingsLogsFragment())
                .addToBackStack(null)
                .commit()
            true
        }
        findPreference<Preference>(getString(R.string.preferences_export_settings_key))?.setOnPreferenceClickListener {
            exportAllSettings(requireActivity(), disposable)
            true
        }
        findPreference<Preference>(getString(R.string.preferences_import_settings_key))?.setOnPreferenceClickListener {
            // Accepts any file type; the picked document arrives in onActivityResult.
            @Suppress("DEPRECATION")
            startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), PICK_SETTINGS_FILE)
            true
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Imports only when the request code matches, the user confirmed, and a URI came back.
        if (requestCode == PICK_SETTINGS_FILE && resultCode == Activity.RESULT_OK && uri != null) {
            importSettingsFromUri(requireActivity(), uri, disposable, true, true, true, false) {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends any export or import still running.
        disposable.dispose()
    }
}
