// Stand-in for the native streaming library (not the real one): a plain JVM object in place of the
// JNI calls that the lib wrappers make, together with the one console it talks to. The console's
// address, name, MAC and PIN come from system properties (sysario.console.host, .name, .mac,
// .pin); it stays in standby until a wakeup with its address reaches it, and registers only with
// its PIN.
package app.sysario.pro.lib

import java.security.MessageDigest

object ChiakiNative {
    class Console(val host: String, val name: String, val mac: ByteArray, val pin: String) {
        @Volatile var ready = false
    }

    private var console: Console? = null

    /** The console this stand-in plays, read from the settings on first use. */
    @Synchronized
    fun console(): Console = console ?: Console(
        host = System.getProperty("sysario.console.host") ?: "127.0.0.1",
        name = System.getProperty("sysario.console.name") ?: "PS5-Remote",
        mac = (System.getProperty("sysario.console.mac") ?: "0a0b0c0d0e01").chunked(2).map { it.toInt(16).toByte() }.toByteArray(),
        pin = System.getProperty("sysario.console.pin") ?: "12345678"
    ).also { console = it }

    /** Forgets the console's state, as a restart of the console would. */
    @Synchronized
    fun reset() { console = null }

    /** Discovery answers: [host, name, host id, state ("ready"/"standby"), host type]. */
    fun discover(): List<Array<String>> = console().let {
        listOf(arrayOf(it.host, it.name, it.mac.joinToString("") { b -> "%02x".format(b) }, if (it.ready) "ready" else "standby", "PS5"))
    }

    /** Sends a wakeup packet; it reaches the console when it is sent to the console's address. */
    fun discoveryWakeup(host: String, userCredential: Long, ps5: Boolean): Int {
        val console = console()
        if (host != console.host) return ERR_HOST_UNREACH
        console.ready = true
        return ERR_SUCCESS
    }

    /**
     * Registers with the console: on the right PIN returns [mac, nickname, registKey, rpKey],
     * otherwise null. The keys follow from the account and the PIN.
     */
    fun registStart(host: String, psnAccountId: ByteArray, pin: Int, ps5: Boolean): Array<ByteArray>? {
        val console = console()
        if (host != console.host && host != "255.255.255.255") return null
        if (pin.toString().padStart(8, '0') != console.pin) return null
        val digest = MessageDigest.getInstance("SHA-256").digest(psnAccountId + console.mac + pin.toString().toByteArray())
        return arrayOf(console.mac, console.name.toByteArray(), digest.copyOfRange(0, 16), digest.copyOfRange(16, 32))
    }

    const val ERR_SUCCESS = 0
    const val ERR_HOST_UNREACH = 9
}
