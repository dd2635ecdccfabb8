package app.sysario.pro.session

/**
 * Rumble target preference.
 * - AUTO: Automatic switching between controller and phone based on connection
 * - GAMEPAD: Controller, with phone vibration when no controller is found
 * - PHONE: Phone vibration only
 */
enum class RumbleTarget {
    /**
     * Used when the stored preference is missing or unrecognized.
     */
    AUTO,
    GAMEPAD,
    PHONE
}
