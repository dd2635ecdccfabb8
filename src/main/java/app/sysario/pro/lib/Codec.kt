package app.sysario.pro.lib

/**
 * Video codec as the streaming library numbers it.
 */
enum class Codec(val value: Int) {
    CODEC_H264(0),
    CODEC_H265(1),
    CODEC_H265_HDR(2)
}
