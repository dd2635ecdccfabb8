package app.sysario.pro.common

import app.sysario.pro.lib.DiscoveryHost

/** A console found on the network, with its registered host when its MAC is registered. */
class DiscoveredDisplayHost(
    override val registeredHost: RegisteredHost?,
    val discoveredHost: DiscoveryHost
) : DisplayHost() {
    override val host get() = discoveredHost.hostAddr ?: ""
    override val name get() = discoveredHost.hostName ?: registeredHost?.serverNickname
    override val id get() = discoveredHost.hostId ?: ""
    override val isPS5 get() = discoveredHost.isPS5
}

/** A stored manual host, with its registered host when it is linked to one. */
class ManualDisplayHost(
    override val registeredHost: RegisteredHost?,
    val manualHost: ManualHost
) : DisplayHost() {
    override val host get() = manualHost.host
    override val name get() = registeredHost?.serverNickname
    override val id get() = manualHost.id.toString()
    override val isPS5 get() = registeredHost?.target?.isPS5 ?: true
}
