package app.sysario.pro.common

/**
 * The registered host is null when this manual host has no registered host linked to it.
 */
data class ManualHostAndRegisteredHost(
    val manualHost: ManualHost,

    val registeredHost: RegisteredHost?
)
