package app.sysario.pro.common

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.KeyEvent
import androidx.preference.PreferenceManager
import app.sysario.pro.R
import app.sysario.pro.lib.ConnectVideoProfile
import io.reactivex.Observable

/**
 * Typed access to the app's settings, stored in the default SharedPreferences under the
 * preferences_xxx_key strings.
 */
class Preferences(val context: Context) {
    enum class Resolution(val value: String) {
        RES_360P("360p"),
        RES_540P("540p"),
        RES_720P("720p"),
        RES_1080P("1080p")
    }

    enum class FPS(val value: String) {
        FPS_30("30"),
        FPS_60("60")
    }

    enum class Codec(val value: String) {
        CODEC_H264("h264"),
        CODEC_H265("h265"),
        CODEC_H265_HDR("h265_hdr")
    }

    enum class DecoderType(val value: String) {
        MEDIACODEC("mediacodec"),
        FFMPEG("ffmpeg")
    }

    enum class PixelFormat(val value: String) {
        AUTO("auto"),
        YUV420P("yuv420p"),
        YUV420P10LE("yuv420p10le"),
        YUV422P("yuv422p"),
        YUV444P("yuv444p")
    }

    enum class RendererType(val value: String) {
        GLES("gles"),
        VULKAN("vulkan"),
        LIBPLACEBO("libplacebo")
    }

    enum class FramePacing(val value: Int) {
        BALANCED(0),
        CAP_FPS(1),
        MAX_SMOOTHNESS(2)
    }

    enum class PerformanceProfile(val value: Int) {
        OPTIMAL(0),
        LOW_LATENCY(1),
        ULTRA_LOW_LATENCY(2),
        COMPATIBILITY(3)
    }

    enum class NetworkQualityMode(val value: String) {
        AUTO("auto"),
        STABLE("stable"),
        ECONOMY("economy")
    }

    /** An audio output chosen by its device id; 0 lets the system choose. */
    data class AudioOutputDevice(val deviceId: Int, val name: String) {
        companion object {
            fun fromDeviceId(deviceId: Int, name: String) = AudioOutputDevice(deviceId, name)
        }
    }

    companion object {
        /** The remappable controller buttons (the key_remapping_button_* rows) and their default gamepad keys. */
        val defaultKeyRemapping: Map<String, Int> = linkedMapOf(
            "cross" to KeyEvent.KEYCODE_BUTTON_A,
            "moon" to KeyEvent.KEYCODE_BUTTON_B,
            "box" to KeyEvent.KEYCODE_BUTTON_X,
            "pyramid" to KeyEvent.KEYCODE_BUTTON_Y,
            "l1" to KeyEvent.KEYCODE_BUTTON_L1,
            "r1" to KeyEvent.KEYCODE_BUTTON_R1,
            "l2" to KeyEvent.KEYCODE_BUTTON_L2,
            "r2" to KeyEvent.KEYCODE_BUTTON_R2,
            "l3" to KeyEvent.KEYCODE_BUTTON_THUMBL,
            "r3" to KeyEvent.KEYCODE_BUTTON_THUMBR,
            "options" to KeyEvent.KEYCODE_BUTTON_START,
            "share" to KeyEvent.KEYCODE_BUTTON_SELECT,
            "ps" to KeyEvent.KEYCODE_BUTTON_MODE,
            "touchpad" to KeyEvent.KEYCODE_BUTTON_1,
            "dpad_up" to KeyEvent.KEYCODE_DPAD_UP,
            "dpad_down" to KeyEvent.KEYCODE_DPAD_DOWN,
            "dpad_left" to KeyEvent.KEYCODE_DPAD_LEFT,
            "dpad_right" to KeyEvent.KEYCODE_DPAD_RIGHT
        )
        private const val KEY_REMAPPING_PREFIX = "key_remapping_"
    }

    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    private fun key(id: Int) = context.getString(id)
    private fun bool(id: Int, default: Boolean) = sharedPreferences.getBoolean(key(id), default)
    private fun setBool(id: Int, value: Boolean) = sharedPreferences.edit().putBoolean(key(id), value).apply()
    private fun string(id: Int): String? = sharedPreferences.getString(key(id), null)
    private fun setString(id: Int, value: String?) = sharedPreferences.edit().putString(key(id), value).apply()
    private inline fun <reified E : Enum<E>> enum(id: Int, default: E, value: (E) -> String): E =
        string(id)?.let { stored -> enumValues<E>().find { value(it) == stored } } ?: default

    val logVerboseKey get() = key(R.string.preferences_log_verbose_key)
    var logVerbose
        get() = bool(R.string.preferences_log_verbose_key, false)
        set(value) = setBool(R.string.preferences_log_verbose_key, value)

    val swapCrossMoonKey get() = key(R.string.preferences_swap_cross_moon_key)
    var swapCrossMoon
        get() = bool(R.string.preferences_swap_cross_moon_key, false)
        set(value) = setBool(R.string.preferences_swap_cross_moon_key, value)

    val rumbleEnabledKey get() = key(R.string.preferences_rumble_enabled_key)
    var rumbleEnabled
        get() = bool(R.string.preferences_rumble_enabled_key, true)
        set(value) = setBool(R.string.preferences_rumble_enabled_key, value)

    val motionEnabledKey get() = key(R.string.preferences_motion_enabled_key)
    var motionEnabled
        get() = bool(R.string.preferences_motion_enabled_key, true)
        set(value) = setBool(R.string.preferences_motion_enabled_key, value)

    val buttonHapticEnabledKey get() = key(R.string.preferences_button_haptic_enabled_key)
    var buttonHapticEnabled
        get() = bool(R.string.preferences_button_haptic_enabled_key, true)
        set(value) = setBool(R.string.preferences_button_haptic_enabled_key, value)

    val onScreenControlsEnabledKey get() = key(R.string.preferences_on_screen_controls_enabled_key)
    var onScreenControlsEnabled
        get() = bool(R.string.preferences_on_screen_controls_enabled_key, true)
        set(value) = setBool(R.string.preferences_on_screen_controls_enabled_key, value)

    val touchpadOnlyEnabledKey get() = key(R.string.preferences_touchpad_only_enabled_key)
    var touchpadOnlyEnabled
        get() = bool(R.string.preferences_touchpad_only_enabled_key, false)
        set(value) = setBool(R.string.preferences_touchpad_only_enabled_key, value)

    val controlsOverlayAlwaysVisibleKey get() = key(R.string.preferences_controls_overlay_always_visible_key)
    var controlsOverlayAlwaysVisible
        get() = bool(R.string.preferences_controls_overlay_always_visible_key, false)
        set(value) = setBool(R.string.preferences_controls_overlay_always_visible_key, value)

    val useSoftwareDecoderKey get() = key(R.string.preferences_use_software_decoder_key)
    var useSoftwareDecoder
        get() = bool(R.string.preferences_use_software_decoder_key, false)
        set(value) = setBool(R.string.preferences_use_software_decoder_key, value)

    val hdrEnabledKey get() = key(R.string.preferences_hdr_enabled_key)
    var hdrEnabled
        get() = bool(R.string.preferences_hdr_enabled_key, false)
        set(value) = setBool(R.string.preferences_hdr_enabled_key, value)

    val useLowLagDecoderKey get() = key(R.string.preferences_use_low_lag_decoder_key)
    var useLowLagDecoder
        get() = bool(R.string.preferences_use_low_lag_decoder_key, false)
        set(value) = setBool(R.string.preferences_use_low_lag_decoder_key, value)

    val lowLatencyEnabledKey get() = key(R.string.preferences_low_latency_enabled_key)
    var lowLatencyEnabled
        get() = bool(R.string.preferences_low_latency_enabled_key, false)
        set(value) = setBool(R.string.preferences_low_latency_enabled_key, value)

    val lowLatencyDropLateFramesKey get() = key(R.string.preferences_low_latency_drop_late_frames_key)
    var lowLatencyDropLateFrames
        get() = bool(R.string.preferences_low_latency_drop_late_frames_key, false)
        set(value) = setBool(R.string.preferences_low_latency_drop_late_frames_key, value)

    val resolutionKey get() = key(R.string.preferences_resolution_key)
    var resolution
        get() = enum(R.string.preferences_resolution_key, Resolution.RES_720P) { it.value }
        set(value) = setString(R.string.preferences_resolution_key, value.value)

    val fpsKey get() = key(R.string.preferences_fps_key)
    var fps
        get() = enum(R.string.preferences_fps_key, FPS.FPS_60) { it.value }
        set(value) = setString(R.string.preferences_fps_key, value.value)

    /** Bitrate in kbps chosen by the user; null means the automatic one for the resolution. */
    val bitrateKey get() = key(R.string.preferences_bitrate_key)
    var bitrate: Int?
        get() = string(R.string.preferences_bitrate_key)?.toIntOrNull()
        set(value) = setString(R.string.preferences_bitrate_key, value?.toString())

    val bitrateDefault: Int get() = bitrateDefault(resolution)

    private fun bitrateDefault(resolution: Resolution) = when (resolution) {
        Resolution.RES_360P -> 2000
        Resolution.RES_540P -> 6000
        Resolution.RES_720P -> 10000
        Resolution.RES_1080P -> 15000
    }

    /** The automatic bitrate, now and after every change of the resolution. */
    fun getBitrateAutoObservable(): Observable<Int> = Observable.create { emitter ->
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
            if (changed == resolutionKey) emitter.onNext(bitrateDefault)
        }
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
        emitter.setCancellable { sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener) }
        emitter.onNext(bitrateDefault)
    }

    val codecKey get() = key(R.string.preferences_codec_key)
    var codec
        get() = enum(R.string.preferences_codec_key, Codec.CODEC_H265) { it.value }
        set(value) = setString(R.string.preferences_codec_key, value.value)

    val decoderTypeKey get() = key(R.string.preferences_decoder_type_key)
    var decoderType
        get() = enum(R.string.preferences_decoder_type_key, DecoderType.MEDIACODEC) { it.value }
        set(value) = setString(R.string.preferences_decoder_type_key, value.value)

    val pixelFormatKey get() = key(R.string.preferences_pix_fmt_key)
    var pixelFormat
        get() = enum(R.string.preferences_pix_fmt_key, PixelFormat.AUTO) { it.value }
        set(value) = setString(R.string.preferences_pix_fmt_key, value.value)

    val rendererTypeKey get() = key(R.string.preferences_renderer_type_key)
    var rendererType
        get() = enum(R.string.preferences_renderer_type_key, RendererType.GLES) { it.value }
        set(value) = setString(R.string.preferences_renderer_type_key, value.value)

    /** "fit", "stretch" or "zoom" (preferences_display_mode_values). */
    val displayModeKey get() = key(R.string.preferences_display_mode_key)
    var displayMode: String
        get() = string(R.string.preferences_display_mode_key) ?: "fit"
        set(value) = setString(R.string.preferences_display_mode_key, value)

    val framePacingKey get() = key(R.string.preferences_frame_pacing_key)
    var framePacing
        get() = enum(R.string.preferences_frame_pacing_key, FramePacing.BALANCED) { it.value.toString() }
        set(value) = setString(R.string.preferences_frame_pacing_key, value.value.toString())

    val performanceProfileKey get() = key(R.string.preferences_performance_profile_key)
    var performanceProfile
        get() = enum(R.string.preferences_performance_profile_key, PerformanceProfile.OPTIMAL) { it.value.toString() }
        set(value) = setString(R.string.preferences_performance_profile_key, value.value.toString())

    val audioOutputDeviceKey get() = key(R.string.preferences_audio_output_device_key)
    var audioOutputDevice: AudioOutputDevice
        get() {
            val id = string(R.string.preferences_audio_output_device_key)?.toIntOrNull() ?: 0
            val name = sharedPreferences.getString("${audioOutputDeviceKey}_name_$id", null)
                ?: key(R.string.preferences_audio_output_device_auto)
            return AudioOutputDevice.fromDeviceId(id, name)
        }
        set(value) = sharedPreferences.edit()
            .putString(audioOutputDeviceKey, value.deviceId.toString())
            .putString("${audioOutputDeviceKey}_name_${value.deviceId}", value.name)
            .apply()

    val lowLatencyPriorityKey get() = key(R.string.preferences_low_latency_priority_key)
    var lowLatencyPriority: Int
        get() = string(R.string.preferences_low_latency_priority_key)?.toIntOrNull() ?: 0
        set(value) = setString(R.string.preferences_low_latency_priority_key, value.toString())

    val lowLatencyMaxInputSizeKey get() = key(R.string.preferences_low_latency_max_input_size_key)
    var lowLatencyMaxInputSize: Int
        get() = string(R.string.preferences_low_latency_max_input_size_key)?.toIntOrNull() ?: 0
        set(value) = setString(R.string.preferences_low_latency_max_input_size_key, value.toString())

    val networkQualityModeKey get() = key(R.string.preferences_network_quality_mode_key)
    var networkQualityMode
        get() = enum(R.string.preferences_network_quality_mode_key, NetworkQualityMode.AUTO) { it.value }
        set(value) = setString(R.string.preferences_network_quality_mode_key, value.value)

    /** Bits per second. */
    val networkMinBandwidth1080pKey get() = key(R.string.preferences_network_min_bandwidth_1080p_key)
    var networkMinBandwidth1080p: Long
        get() = sharedPreferences.getLong(networkMinBandwidth1080pKey, 20_000_000L)
        set(value) = sharedPreferences.edit().putLong(networkMinBandwidth1080pKey, value).apply()

    /** Bits per second. */
    val networkMinBandwidth720pKey get() = key(R.string.preferences_network_min_bandwidth_720p_key)
    var networkMinBandwidth720p: Long
        get() = sharedPreferences.getLong(networkMinBandwidth720pKey, 10_000_000L)
        set(value) = sharedPreferences.edit().putLong(networkMinBandwidth720pKey, value).apply()

    /** Microseconds. */
    val networkMaxRttKey get() = key(R.string.preferences_network_max_rtt_key)
    var networkMaxRtt: Long
        get() = sharedPreferences.getLong(networkMaxRttKey, 150_000L)
        set(value) = sharedPreferences.edit().putLong(networkMaxRttKey, value).apply()

    /** A fraction, 0 to 1. */
    val networkMaxPacketLossKey get() = key(R.string.preferences_network_max_packet_loss_key)
    var networkMaxPacketLoss: Float
        get() = sharedPreferences.getFloat(networkMaxPacketLossKey, 0.05f)
        set(value) = sharedPreferences.edit().putFloat(networkMaxPacketLossKey, value).apply()

    /** The video settings a session asks the console for. */
    val videoProfile: ConnectVideoProfile
        get() {
            val (width, height) = when (resolution) {
                Resolution.RES_360P -> 640 to 360
                Resolution.RES_540P -> 960 to 540
                Resolution.RES_720P -> 1280 to 720
                Resolution.RES_1080P -> 1920 to 1080
            }
            val codec = when (codec) {
                Codec.CODEC_H264 -> app.sysario.pro.lib.Codec.CODEC_H264
                Codec.CODEC_H265 -> app.sysario.pro.lib.Codec.CODEC_H265
                Codec.CODEC_H265_HDR -> app.sysario.pro.lib.Codec.CODEC_H265_HDR
            }
            return ConnectVideoProfile(width, height, fps.value.toInt(), bitrate ?: bitrateDefault, codec)
        }

    /** "auto", "gamepad" or "phone". */
    var rumbleTarget: String?
        get() = string(R.string.preferences_rumble_target_key)
        set(value) = setString(R.string.preferences_rumble_target_key, value)

    /** The decoder chosen for a codec; null lets the app pick one. */
    fun getVideoDecoderName(codec: app.sysario.pro.lib.Codec): String? =
        sharedPreferences.getString("${key(R.string.preferences_video_decoder_key)}_${codec.name}", null)

    fun setVideoDecoderName(codec: app.sysario.pro.lib.Codec, name: String?) =
        sharedPreferences.edit().putString("${key(R.string.preferences_video_decoder_key)}_${codec.name}", name).apply()

    /** Controller button name -> Android key code. */
    var keyRemapping: Map<String, Int>
        get() = defaultKeyRemapping.mapValues { (button, default) ->
            sharedPreferences.getInt(KEY_REMAPPING_PREFIX + button, default)
        }
        set(value) {
            val editor = sharedPreferences.edit()
            value.forEach { (button, keyCode) -> editor.putInt(KEY_REMAPPING_PREFIX + button, keyCode) }
            editor.apply()
        }

    /** Writes the default key of every button that has none stored yet. */
    fun initializeDefaultKeyRemapping() {
        val editor = sharedPreferences.edit()
        defaultKeyRemapping.forEach { (button, keyCode) ->
            if (!sharedPreferences.contains(KEY_REMAPPING_PREFIX + button)) editor.putInt(KEY_REMAPPING_PREFIX + button, keyCode)
        }
        editor.apply()
    }

    fun logKeyRemapping() {
        keyRemapping.forEach { (button, keyCode) ->
            Log.i("Preferences", "Key remapping: $button <- ${KeyEvent.keyCodeToString(keyCode)}")
        }
    }
}
