package app.sysario.pro.lib

/** A console that answered discovery. */
data class DiscoveryHost(
    val hostAddr: String?,
    val state: State,
    val hostName: String?,
    val hostId: String?,
    val hostType: String?,
    val runningAppTitleid: String? = null,
    val runningAppName: String? = null
) {
    enum class State { UNKNOWN, READY, STANDBY }

    val isPS5: Boolean get() = hostType == "PS5"
}

/** Discovery and wakeup through the native library. */
object Discovery {
    fun discover(): List<DiscoveryHost> = ChiakiNative.discover().map { (addr, name, id, state, type) ->
        DiscoveryHost(addr, when (state) {
            "ready" -> DiscoveryHost.State.READY
            "standby" -> DiscoveryHost.State.STANDBY
            else -> DiscoveryHost.State.UNKNOWN
        }, name, id, type)
    }

    /** The wakeup credential is the regist key's hex text read as a number, as the console expects it. */
    fun wakeup(host: String, registKey: ByteArray, ps5: Boolean, port: Int): Boolean {
        val credential = String(registKey.takeWhile { it != 0.toByte() }.toByteArray(), Charsets.US_ASCII).toLongOrNull(16) ?: 0L
        return ChiakiNative.discoveryWakeup(host, credential, ps5, port) == ChiakiNative.ERR_SUCCESS
    }
}
