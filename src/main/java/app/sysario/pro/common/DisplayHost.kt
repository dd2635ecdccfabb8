/*
 * Sealed base for displayed hosts; a host counts as registered exactly when registeredHost is
 * non-null.
 */
package app.sysario.pro.common

sealed class DisplayHost {
    abstract val name: String?
    abstract val host: String
    abstract val registeredHost: RegisteredHost?
    abstract val id: String
    abstract val isPS5: Boolean
    fun isRegistered(): Boolean = registeredHost != null
}
