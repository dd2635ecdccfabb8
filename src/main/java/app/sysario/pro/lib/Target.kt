package app.sysario.pro.lib

/**
 * Console generation as the streaming library numbers it; values >= 1000000 are PS5.
 */
enum class Target(val value: Int) {
    PS4_UNKNOWN(0),
    PS4_8(800),
    PS4_9(900),
    PS4_10(1000),
    PS5_UNKNOWN(1000000),
    PS5_1(1000100);

    val isPS5: Boolean get() = value >= PS5_UNKNOWN.value

    companion object {
        fun fromValue(value: Int): Target = values().firstOrNull { it.value == value } ?: PS4_UNKNOWN
    }
}
