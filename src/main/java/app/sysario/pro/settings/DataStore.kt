/*
 * Connects the androidx Preference screens to the app's typed Preferences object. The preference
 * framework calls these get and put methods with a key instead of using SharedPreferences
 * directly. Each method compares the key with the key properties of preferences and then reads or
 * writes the matching typed property. Boolean values pass straight through. String values are
 * converted to and from enum values, integers or scaled units, so the string getString returns for
 * a key is the form putString accepts back. Keys that are not listed return defValue on read and
 * are ignored on write.
 */
package app.sysario.pro.settings

import androidx.preference.PreferenceDataStore
import androidx.preference.PreferenceManager

import app.sysario.pro.common.Preferences

/**
 * Holds no state of its own; every value is read from and written to the Preferences instance
 * passed in.
 */
class DataStore(val preferences: Preferences) : PreferenceDataStore() {

    /**
     * The when compares the key with each property by equality, so a null or unlisted key returns
     * defValue, and the first matching branch wins if two key properties hold the same string.
     */
    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return when (key) {
            preferences.logVerboseKey -> preferences.logVerbose
            preferences.swapCrossMoonKey -> preferences.swapCrossMoon
            preferences.rumbleEnabledKey -> preferences.rumbleEnabled
            preferences.motionEnabledKey -> preferences.motionEnabled
            preferences.buttonHapticEnabledKey -> preferences.buttonHapticEnabled
            preferences.onScreenControlsEnabledKey -> preferences.onScreenControlsEnabled
            preferences.touchpadOnlyEnabledKey -> preferences.touchpadOnlyEnabled
            preferences.controlsOverlayAlwaysVisibleKey -> preferences.controlsOverlayAlwaysVisible
            preferences.useSoftwareDecoderKey -> preferences.useSoftwareDecoder
            preferences.hdrEnabledKey -> preferences.hdrEnabled
            preferences.useLowLagDecoderKey -> preferences.useLowLagDecoder
            preferences.lowLatencyEnabledKey -> preferences.lowLatencyEnabled
            preferences.lowLatencyDropLateFramesKey -> preferences.lowLatencyDropLateFrames
            else -> defValue
        }
    }

    /**
     * Null or unlisted keys are dropped without error, so a new boolean setting needs a branch
     * here as well as in getBoolean, or its toggle will not be saved.
     */
    override fun putBoolean(key: String?, value: Boolean) {
        when (key) {
            preferences.logVerboseKey -> preferences.logVerbose = value
            preferences.swapCrossMoonKey -> preferences.swapCrossMoon = value
            preferences.rumbleEnabledKey -> preferences.rumbleEnabled = value
            preferences.motionEnabledKey -> preferences.motionEnabled = value
            preferences.buttonHapticEnabledKey -> preferences.buttonHapticEnabled = value
            preferences.onScreenControlsEnabledKey -> preferences.onScreenControlsEnabled = value
            preferences.touchpadOnlyEnabledKey -> preferences.touchpadOnlyEnabled = value
            preferences.controlsOverlayAlwaysVisibleKey -> preferences.controlsOverlayAlwaysVisible = value
            preferences.useSoftwareDecoderKey -> preferences.useSoftwareDecoder = value
            preferences.hdrEnabledKey -> preferences.hdrEnabled = value
            preferences.useLowLagDecoderKey -> preferences.useLowLagDecoder = value
            preferences.lowLatencyEnabledKey -> preferences.lowLatencyEnabled = value
            preferences.lowLatencyDropLateFramesKey -> preferences.lowLatencyDropLateFrames = value
        }
    }

    override fun getString(key: String, defValue: String?): String? {
        return when (key) {
            // Enum-backed settings are returned as their value string, which is the same string
            // putString looks up with find.
            preferences.resolutionKey -> preferences.resolution.value
            preferences.fpsKey -> preferences.fps.value
            // When bitrate is null, the default value is reported, so the screen shows
            // bitrateDefault while the stored property stays null.
            preferences.bitrateKey -> preferences.bitrate?.toString() ?: preferences.bitrateDefault.toString()
            preferences.codecKey -> preferences.codec.value
            preferences.decoderTypeKey -> preferences.decoderType.value
            preferences.pixelFormatKey -> preferences.pixelFormat.value
            preferences.rendererTypeKey -> preferences.rendererType.value
            preferences.displayModeKey -> preferences.displayMode
            // FramePacing and PerformanceProfile carry integer values, so they are turned into
            // strings here and parsed back with toIntOrNull in putString.
            preferences.framePacingKey -> preferences.framePacing.value.toString()
            preferences.performanceProfileKey -> preferences.performanceProfile.value.toString()
            // Only the numeric device id is exposed; putString rebuilds the device name from that
            // id.
            preferences.audioOutputDeviceKey -> preferences.audioOutputDevice.deviceId.toString()
            preferences.lowLatencyPriorityKey -> preferences.lowLatencyPriority.toString()
            preferences.lowLatencyMaxInputSizeKey -> preferences.lowLatencyMaxInputSize.toString()
            preferences.networkQualityModeKey -> preferences.networkQualityMode.value
            // The network limits are stored as bit/s, µs and a fraction, and shown in the units
            // putString takes: Mbit/s, ms and %.
            preferences.networkMinBandwidth1080pKey -> (preferences.networkMinBandwidth1080p / 1_000_000L).toString()
            preferences.networkMinBandwidth720pKey -> (preferences.networkMinBandwidth720p / 1_000_000L).toString()
            preferences.networkMaxRttKey -> (preferences.networkMaxRtt / 1000L).toString()
            // A stored fraction of 0.025 is shown as "2.5", which putString divides by 100 again
            // to get the fraction back.
            preferences.networkMaxPacketLossKey -> (preferences.networkMaxPacketLoss * 100f).toString()
            else -> defValue
        }
    }

    override fun putString(key: String, value: String?) {
        when (key) {
            preferences.resolutionKey -> {
                // An unknown value string makes find return null, and the return then leaves the
                // current setting unchanged instead of throwing.
                val resolution = Preferences.Resolution.values().find { it.value == value } ?: return
                preferences.resolution = resolution
            }
            preferences.fpsKey -> {
                val fps = Preferences.FPS.values().find { it.value == value } ?: return
                preferences.fps = fps
            }
            // Unlike the enum keys, a null or non-numeric value sets bitrate to null rather than
            // being ignored, and getString then reports bitrateDefault.
            preferences.bitrateKey -> preferences.bitrate = value?.toIntOrNull()
            preferences.codecKey -> {
                val codec = Preferences.Codec.values().find { it.value == value } ?: return
                preferences.codec = codec
            }
            preferences.decoderTypeKey -> {
                val decoderType = Preferences.DecoderType.values().find { it.value == value } ?: return
                preferences.decoderType = decoderType
            }
            preferences.pixelFormatKey -> {
                val pixelFormat = Preferences.PixelFormat.values().find { it.value == value } ?: return
                preferences.pixelFormat = pixelFormat
            }
            preferences.rendererTypeKey -> {
                val rendererType = Preferences.RendererType.values().find { it.value == value } ?: return
                preferences.rendererType = rendererType
            }
            // A null value resets the display mode to "fit".
            preferences.displayModeKey -> preferences.displayMode = value ?: "fit"
            preferences.framePacingKey -> {
                // A non-numeric string and a number with no matching FramePacing both end the call
                // without changing the setting.
                val framePacing = value?.toIntOrNull()?.let { pacingValue ->
                    Preferences.FramePacing.values().find { it.value == pacingValue }
                } ?: return
                preferences.framePacing = framePacing
            }
            preferences.performanceProfileKey -> {
                val profileValue = value?.toIntOrNull() ?: return
                val profile = Preferences.PerformanceProfile.values().find { it.value == profileValue } ?: return
                preferences.performanceProfile = profile
            }
            preferences.audioOutputDeviceKey -> {
                // A missing or non-numeric id becomes 0. The name is read from the default
                // SharedPreferences under the device key plus "_name_" plus the id. Without a
                // stored name, id 0 gets a fixed label and any other id gets a label built from
                // the number.
                val deviceId = value?.toIntOrNull() ?: 0
                val prefs = PreferenceManager.getDefaultSharedPreferences(preferences.context)
                val nameKey = "${preferences.audioOutputDeviceKey}_name_$deviceId"
                val deviceName = prefs.getString(nameKey, null) ?: if (deviceId == 0) "Автоматически" else "Устройство $deviceId"
                val device = Preferences.AudioOutputDevice.fromDeviceId(deviceId, deviceName)
                preferences.audioOutputDevice = device
            }
                    preferences.lowLatencyPriorityKey -> {
                        // Any integer is accepted with no range check, while unparsable input
                        // keeps the old value.
                        preferences.lowLatencyPriority = value?.toIntOrNull() ?: return
                    }
                    preferences.lowLatencyMaxInputSizeKey -> {
                        preferences.lowLatencyMaxInputSize = value?.toIntOrNull() ?: return
                    }
            preferences.networkQualityModeKey -> {
                preferences.networkQualityMode = Preferences.NetworkQualityMode.values().find { it.value == value } ?: return
            }
            preferences.networkMinBandwidth1080pKey -> {
                // Конвертируем Mbps в bps
                val mbps = value?.toLongOrNull() ?: return
                // Zero or negative values are ignored, so this limit cannot be set to 0 from here.
                // For example, "25" stores 25_000_000.
                if (mbps > 0) {
                    preferences.networkMinBandwidth1080p = mbps * 1_000_000L
                }
            }
            preferences.networkMinBandwidth720pKey -> {
                // Конвертируем Mbps в bps
                val mbps = value?.toLongOrNull() ?: return
                // The same rule applies to the 720p limit: only positive whole Mbit/s values are
                // stored.
                if (mbps > 0) {
                    preferences.networkMinBandwidth720p = mbps * 1_000_000L
                }
            }
            preferences.networkMaxRttKey -> {
                // Конвертируем миллисекунды в микросекунды
                val ms = value?.toLongOrNull() ?: return
                // For example, "150" ms stores 150_000 µs. Non-positive values and values that are
                // not whole numbers leave the limit unchanged.
                if (ms > 0) {
                    preferences.networkMaxRtt = ms * 1000L  // мс → мкс
                }
            }
            preferences.networkMaxPacketLossKey -> {
                val percent = value?.toFloatOrNull() ?: return
                // The range is inclusive, so "0" and "100" are stored as 0.0 and 1.0. Values
                // outside it are dropped without notice.
                if (percent in 0f..100f) {
                    preferences.networkMaxPacketLoss = percent / 100f  // % → доля
                }
            }
        }
    }
}
