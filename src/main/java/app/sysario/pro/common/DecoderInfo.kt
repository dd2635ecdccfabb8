/*
 * Lists the device's decoders from the platform MediaCodecList in three forms: a grouped text
 * report of H.264 and H.265 decoders, a sorted list of (name, hardware flag, label) triples for
 * one MIME type, and a single recommended decoder name. Each public call builds a fresh
 * MediaCodecList, so nothing is cached between calls. A codec counts as hardware when
 * isSoftwareOnly is false on Android Q and later. Before Q, it counts as hardware when its name
 * contains neither "sw" nor "software". All labels pass through getShortDecoderName, which
 * shortens vendor prefixes and writes codec tokens as AVC or HEVC.
 */
package app.sysario.pro.common

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.os.Build
import android.util.Log
import java.util.Locale

object DecoderInfo {
    private const val TAG = "DecoderInfo"

    /**
     * Получает информацию о доступных декодерах Android
     */
    fun getAvailableDecodersInfo(): String {
        // ALL_CODECS lists every codec on the device, not only those suited to regular playback,
        // so the report can include entries that the default selection would skip.
        val mcl = MediaCodecList(MediaCodecList.ALL_CODECS)
        val codecInfos = mcl.codecInfos.toList()

        val h264Decoders = mutableListOf<String>()
        val h265Decoders = mutableListOf<String>()

        codecInfos.forEach { codecInfo ->
            if (codecInfo.isEncoder) return@forEach

            // Types are lowercased with Locale.ROOT, so "video/AVC" and "video/avc" land in the
            // same branch, and both MIME aliases of each codec are accepted.
            codecInfo.supportedTypes.forEach { type ->
                when (type.lowercase(Locale.ROOT)) {
                    "video/h264", "video/avc" -> {
                        val isHardware =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                !codecInfo.isSoftwareOnly
                            } else {
                                !codecInfo.name.contains("sw", ignoreCase = true) &&
                                    !codecInfo.name.contains("software", ignoreCase = true)
                            }
                        val decoderInfo =
                            buildDecoderInfoString(
                                codecInfo.name,
                                isHardware,
                                isVendor = false,
                            )
                        // Duplicates are judged by the finished label, not the codec name, so a
                        // codec listing both "video/avc" and "video/h264" adds only one entry.
                        if (!h264Decoders.contains(decoderInfo)) {
                            h264Decoders.add(decoderInfo)
                        }
                    }
                    "video/h265", "video/hevc" -> {
                        val isHardware =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                !codecInfo.isSoftwareOnly
                            } else {
                                !codecInfo.name.contains("sw", ignoreCase = true) &&
                                    !codecInfo.name.contains("software", ignoreCase = true)
                            }
                        val decoderInfo =
                            buildDecoderInfoString(
                                codecInfo.name,
                                isHardware,
                                isVendor = false,
                            )
                        if (!h265Decoders.contains(decoderInfo)) {
                            h265Decoders.add(decoderInfo)
                        }
                    }
                }
            }
        }

        val result = StringBuilder()
        result.append("=== Доступные декодеры ===\n\n")

        // An empty list still produces a heading line with a not-found note, so the report always
        // names both codecs.
        if (h264Decoders.isNotEmpty()) {
            result.append("H.264 (AVC):\n")
            h264Decoders.forEach { result.append("  • $it\n") }
            result.append("\n")
        } else {
            result.append("H.264 (AVC): Не найдено\n\n")
        }

        if (h265Decoders.isNotEmpty()) {
            result.append("H.265 (HEVC):\n")
            h265Decoders.forEach { result.append("  • $it\n") }
            result.append("\n")
        } else {
            result.append("H.265 (HEVC): Не найдено\n\n")
        }

        // These two notes are fixed text and are appended whatever decoders were found.
        result.append("Примечание: Android MediaCodec автоматически выберет лучший доступный hardware декодер.\n")
        result.append("Выбор между d3d11va/Vulkan недоступен, так как это специфично для Windows/Desktop.\n")

        return result.toString()
    }

    /**
     * Получает список доступных декодеров в структурированном виде
     */
    fun getAvailableDecodersForMime(mimeType: String): List<Triple<String, Boolean, String>> {
        val mcl = MediaCodecList(MediaCodecList.ALL_CODECS)
        val codecInfos = mcl.codecInfos.toList()

        val decoders = mutableListOf<Triple<String, Boolean, String>>() // name, isHardware, displayName

        codecInfos.forEach { codecInfo ->
            if (codecInfo.isEncoder) return@forEach

            val supportedTypes = codecInfo.supportedTypes.map { it.lowercase(Locale.ROOT) }
            // Only an exact, case-insensitive MIME match counts; the h264/h265 aliases accepted by
            // the report are not mapped here, so the caller must pass the type the codec itself
            // reports.
            if (supportedTypes.contains(mimeType.lowercase(Locale.ROOT))) {
                val isHardware =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        !codecInfo.isSoftwareOnly
                    } else {
                        !codecInfo.name.contains("sw", ignoreCase = true) &&
                            !codecInfo.name.contains("software", ignoreCase = true)
                    }

                val displayName =
                    buildDisplayName(
                        codecInfo.name,
                        isHardware,
                    )

                decoders.add(Triple(codecInfo.name, isHardware, displayName))
            }
        }

        // Sorting by !isHardware puts false first, so hardware entries come before software ones,
        // and each group is then sorted by display label; for example, "HW: QTI AVC" comes before
        // "SW: Android AVC".
        return decoders.sortedWith(compareBy({ !it.second }, { it.third }))
    }

    /**
     * Получает рекомендуемый декодер (первый доступный hardware)
     */
    fun getRecommendedDecoderName(mimeType: String): String? {
        val mcl = MediaCodecList(MediaCodecList.ALL_CODECS)
        val codecInfos = mcl.codecInfos.toList()

        // Сначала ищем hardware декодер
        codecInfos.forEach { codecInfo ->
            val isSoftwareOnly =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    codecInfo.isSoftwareOnly
                } else {
                    codecInfo.name.contains("sw", ignoreCase = true) ||
                        codecInfo.name.contains("software", ignoreCase = true)
                }

            // The first pass skips encoders and software-only codecs, so it can only return a
            // hardware decoder, taken in MediaCodecList order.
            if (codecInfo.isEncoder || isSoftwareOnly) return@forEach

            val supportedTypes = codecInfo.supportedTypes.map { it.lowercase(Locale.ROOT) }
            if (supportedTypes.contains(mimeType.lowercase(Locale.ROOT))) {
                // The return inside the inline forEach exits getRecommendedDecoderName itself, not
                // just the lambda.
                return codecInfo.name // Возвращаем первый найденный hardware декодер
            }
        }

        // Если hardware не найден, возвращаем первый софтверный
        codecInfos.forEach { codecInfo ->
            if (codecInfo.isEncoder) return@forEach

            // Any hardware match would already have returned in the first pass, so this second
            // pass can only return the first software decoder for the type.
            val supportedTypes = codecInfo.supportedTypes.map { it.lowercase(Locale.ROOT) }
            if (supportedTypes.contains(mimeType.lowercase(Locale.ROOT))) {
                return codecInfo.name
            }
        }

        // Null means no decoder of any kind reports this MIME type.
        return null
    }

    /**
     * Получает краткое описание текущего декодера
     */
    fun getCurrentDecoderSummary(codec: Preferences.Codec): String {
        // The when has no else branch, so it must list every Codec value; both H.265 variants map
        // to the same "video/hevc" decoder lookup.
        val mimeType =
            when (codec) {
                Preferences.Codec.CODEC_H264 -> "video/avc"
                Preferences.Codec.CODEC_H265 -> "video/hevc"
                Preferences.Codec.CODEC_H265_HDR -> "video/hevc"
            }

        val recommendedName = getRecommendedDecoderName(mimeType)
        if (recommendedName != null) {
            val mcl = MediaCodecList(MediaCodecList.ALL_CODECS)
            val codecInfos = mcl.codecInfos.toList()
            // The codec list is queried again to recover the MediaCodecInfo for the chosen name;
            // if that name is not found, the decoder is shown as Software.
            val codecInfo = codecInfos.find { it.name == recommendedName }
            val isHardware =
                if (codecInfo != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        !codecInfo.isSoftwareOnly
                    } else {
                        !codecInfo.name.contains("sw", ignoreCase = true) &&
                            !codecInfo.name.contains("software", ignoreCase = true)
                    }
                } else {
                    false
                }

            val typeStr = if (isHardware) "Hardware" else "Software"
            val shortName = getShortDecoderName(recommendedName)
            return "$typeStr: $shortName"
        }

        return "Неизвестно"
    }

    /**
     * Вспомогательный метод для построения информации о декодере
     */
    private fun buildDecoderInfoString(
        name: String,
        isHardware: Boolean,
        isVendor: Boolean = false,
    ): String {
        val type = if (isHardware) "Hardware" else "Software"
        val shortName = getShortDecoderName(name)
        return "$type: $shortName"
    }

    /**
     * Вспомогательный метод для построения отображаемого имени
     */
    private fun buildDisplayName(
        fullName: String,
        isHardware: Boolean,
    ): String {
        val shortName = getShortDecoderName(fullName)
        // The short "HW"/"SW" tags are used only in the per-MIME list; the text report and the
        // summary spell out "Hardware"/"Software".
        val type = if (isHardware) "HW" else "SW"
        return "$type: $shortName"
    }

    /**
     * Получает короткое имя декодера
     */
    private fun getShortDecoderName(fullName: String): String {
        // Извлекаем название производителя и короткое имя из полного имени
        // Примеры:
        // c2.qti.hevc.decoder -> QTI HEVC
        // c2.android.h264.decoder -> Android AVC
        // c2.google.hevc.decoder -> Google HEVC
        // OMX.google.h264.decoder -> Google AVC

        return when {
            // C2 декодеры - формат: c2.<vendor>.<codec>.decoder
            fullName.contains("qti", ignoreCase = true) -> {
                // The branches are tested top to bottom, so a name that contains more than one
                // vendor token takes the first that matches. The pattern keeps what follows the
                // last "qti." and drops a trailing ".decoder", and the final replace writes codec
                // tokens in upper case. For example, "c2.qti.hevc.decoder" becomes "QTI hevc",
                // then "QTI HEVC". If the token is not followed by a dot, the regex does not match
                // and the full name passes through unchanged.
                fullName.replace(Regex(".*qti[.](.+?)(?:[.]decoder)?$", RegexOption.IGNORE_CASE), "QTI $1")
            }
            fullName.contains("qcom", ignoreCase = true) -> {
                // The ".decoder" suffix is dropped only at the end of the name. For example,
                // "OMX.qcom.video.decoder.avc" becomes "QCOM video.decoder.avc", which the codec
                // normalisation then turns into "QCOM video.decoder.AVC".
                fullName.replace(Regex(".*qcom[.](.+?)(?:[.]decoder)?$", RegexOption.IGNORE_CASE), "QCOM $1")
            }
            fullName.contains("exynos", ignoreCase = true) -> {
                fullName.replace(Regex(".*exynos[.](.+?)(?:[.]decoder)?$", RegexOption.IGNORE_CASE), "Exynos $1")
            }
            fullName.contains("mediatek", ignoreCase = true) -> {
                fullName.replace(Regex(".*mediatek[.](.+?)(?:[.]decoder)?$", RegexOption.IGNORE_CASE), "MediaTek $1")
            }
            fullName.contains("android", ignoreCase = true) -> {
                fullName.replace(Regex(".*android[.](.+?)(?:[.]decoder)?$", RegexOption.IGNORE_CASE), "Android $1")
            }
            fullName.contains("google", ignoreCase = true) -> {
                // For example, "OMX.google.h264.decoder" becomes "Google h264", which is then
                // normalised to "Google AVC".
                fullName.replace(Regex(".*google[.](.+?)(?:[.]decoder)?$", RegexOption.IGNORE_CASE), "Google $1")
            }
            else -> {
                // Если формат другой, пытаемся извлечь последнюю часть перед ".decoder"
                fullName
                    .replace(Regex(".*[.](.+?)(?:[.]decoder)?$"), "$1")
                    .uppercase(Locale.ROOT)
            }
        }.replace(Regex("(avc|h264|hevc|h265)", RegexOption.IGNORE_CASE)) {
            // Нормализуем обозначения кодека
            when (it.value.lowercase(Locale.ROOT)) {
                "avc", "h264" -> "AVC"
                "hevc", "h265" -> "HEVC"
                else -> it.value
            }
        }
    }

    /**
     * Выводит информацию о декодерах в лог
     */
    fun logAvailableDecoders() {
        val info = getAvailableDecodersInfo()
        // The leading newline makes the multi-line report start on its own line after the log tag.
        Log.i(TAG, "\n$info")
    }
}
