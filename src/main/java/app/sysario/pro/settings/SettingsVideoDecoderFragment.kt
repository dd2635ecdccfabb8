/*
 * Lets the user choose which video decoder is used for H.264 and H.265 by filling two list
 * preferences with the decoders reported for each MIME type, plus an "auto" entry. A custom
 * PreferenceDataStore maps the two keys to the per-codec decoder name in Preferences, where "auto"
 * is kept as null. Clicks on list preferences skip the stock dialog and open an AlertDialog, which
 * writes the choice to Preferences and to the ListPreference itself. Focus is moved onto the list
 * and the dialog so that D-pad navigation works on TV.
 */
package app.sysario.pro.settings

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceDataStore
import androidx.preference.PreferenceFragmentCompat
import app.sysario.pro.R
import app.sysario.pro.common.DecoderInfo
import app.sysario.pro.common.Preferences
import app.sysario.pro.lib.Codec

class SettingsVideoDecoderFragment : PreferenceFragmentCompat(), TitleFragment {

    /**
     * Set in onCreatePreferences and read by the data store, the dialog and the change listener,
     * so none of them may run before it is set.
     */
    private lateinit var preferences: Preferences

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // TV: делаем список фокусируемым для D-pad
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        // Posted so that it runs after the list has laid out its rows. Run earlier, childCount
        // could still be 0 and the first row could not take focus.
        view.post {
            val lv = listView ?: return@post
            lv.isFocusable = true
            lv.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS

            if (lv.childCount > 0) {
                lv.getChildAt(0)?.requestFocus()
            } else {
                lv.requestFocus()
            }
        }
    }

    /**
     * Every ListPreference click is handled here and returns true, so the library never opens its
     * own list dialog for these rows.
     */
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference is ListPreference) {
            showDecoderDialog(preference)
            return true
        }
        return super.onPreferenceTreeClick(preference)
    }

    /**
     * Covers the case where the library still asks for a dialog, so ListPreferences get the same
     * custom dialog there too.
     */
    override fun onDisplayPreferenceDialog(preference: Preference) {
        if (preference is ListPreference) {
            showDecoderDialog(preference)
        } else {
            super.onDisplayPreferenceDialog(preference)
        }
    }

    private fun showDecoderDialog(listPref: ListPreference) {
        // Any other key falls back to H.264.
        val codec = when (listPref.key) {
            "h264_decoder" -> Codec.CODEC_H264
            "h265_decoder" -> Codec.CODEC_H265
            else -> Codec.CODEC_H264
        }

        val currentValue = listPref.value
        // A stored value that is not among entryValues gives -1, and then no item is checked.
        val currentIndex = listPref.findIndexOfValue(currentValue)

        // Делаем AlertDialog фокусируемым
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(listPref.title)
            .setSingleChoiceItems(listPref.entries, currentIndex) { dialog, which ->
                val newValue = listPref.entryValues[which].toString()
                // "auto" becomes null, which means no decoder is forced. Assigning listPref.value
                // does not call the OnPreferenceChangeListener, so Preferences is written here
                // directly.
                val decoder = if (newValue == "auto") null else newValue

                preferences.setVideoDecoderName(codec, decoder)
                listPref.value = newValue

                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, null)

        val dialog = builder.create()

        dialog.show()

        // This runs after show() because the dialog's window and list view only exist once it is
        // shown.
        dialog.window?.let { window ->
            val lv = dialog.listView
            lv?.isFocusable = true
            lv?.requestFocus()

            window.decorView.isFocusable = true
            window.decorView.isFocusableInTouchMode = true
        }
    }


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        preferences = Preferences(context)

        // Routes the two decoder keys to Preferences. A null stored name reads back as "auto", and
        // both "auto" and empty values are written as null. Other keys return defValue and are not
        // stored.
        preferenceManager.preferenceDataStore = object : PreferenceDataStore() {
            override fun getString(key: String, defValue: String?): String? {
                return when (key) {
                    "h264_decoder" -> preferences.getVideoDecoderName(Codec.CODEC_H264) ?: "auto"
                    "h265_decoder" -> preferences.getVideoDecoderName(Codec.CODEC_H265) ?: "auto"
                    else -> defValue
                }
            }

            override fun putString(key: String, value: String?) {
                when (key) {
                    "h264_decoder" -> preferences.setVideoDecoderName(Codec.CODEC_H264, if (value == "auto") null else value.takeIf { !it.isNullOrEmpty() })
                    "h265_decoder" -> preferences.setVideoDecoderName(Codec.CODEC_H265, if (value == "auto") null else value.takeIf { !it.isNullOrEmpty() })
                }
            }
        }

        // The data store must be in place before inflation so that the initial values are read
        // through it.
        setPreferencesFromResource(R.xml.preferences_video_decoder, rootKey)

        updateDecoderList("video/avc", "h264_decoder")
        updateDecoderList("video/hevc", "h265_decoder")
    }

    private fun updateDecoderList(mimeType: String, preferenceKey: String) {
        val decoders = DecoderInfo.getAvailableDecodersForMime(mimeType)
        val preference = findPreference<ListPreference>(preferenceKey)

        // If no decoders are found, the row is disabled and keeps its XML entries.
        if (decoders.isEmpty()) {
            preference?.isEnabled = false
            preference?.summary = "Декодеры не найдены"
            return
        }

        val entries = mutableListOf<CharSequence>()
        val entryValues = mutableListOf<CharSequence>()

        entries.add("Автоматический выбор")
        entryValues.add("auto")

        // Takes the first and third components of each entry. The name is the stored value and
        // displayName is the label.
        decoders.forEach { (name, _, displayName) ->
            entries.add(displayName)
            entryValues.add(name)
        }

        preference?.entries = entries.toTypedArray()
        preference?.entryValues = entryValues.toTypedArray()

        // A stored name that is no longer listed is shown as "auto", but the stored name itself
        // stays unchanged.
        val currentDecoder = when (mimeType) {
            "video/avc" -> preferences.getVideoDecoderName(Codec.CODEC_H264)
            "video/hevc" -> preferences.getVideoDecoderName(Codec.CODEC_H265)
            else -> preferences.getVideoDecoderName(Codec.CODEC_H264)
        } ?: "auto"

        preference?.value = if (entryValues.contains(currentDecoder)) currentDecoder else "auto"
        preference?.isSelectable = true
        preference?.isEnabled = true
        // The summary shows the selected entry's label. For example, "auto" at index 0 shows
        // "Автоматический выбор", and an out-of-range index shows the same text.
        preference?.summaryProvider = Preference.SummaryProvider<ListPreference> {
            val value = it.value
            val index = it.findIndexOfValue(value)
            if (index >= 0 && index < it.entries.size) {
                it.entries[index].toString()
            } else {
                "Автоматический выбор"
            }
        }

        // Handles changes made through the standard preference path. Picks from the custom dialog
        // write for themselves and do not reach this listener.
        preference?.setOnPreferenceChangeListener { _, newValue ->
            val codec = when (preferenceKey) {
                "h264_decoder" -> Codec.CODEC_H264
                "h265_decoder" -> Codec.CODEC_H265
                else -> Codec.CODEC_H264
            }

            val decoder = if (newValue.toString() == "auto") null else newValue.toString()
            preferences.setVideoDecoderName(codec, decoder)
            true
        }
    }

    /**
     * Supplies the screen title through TitleFragment.
     */
    override fun getTitle(resources: Resources) = resources.getString(R.string.preferences_video_decoder_title)
}
