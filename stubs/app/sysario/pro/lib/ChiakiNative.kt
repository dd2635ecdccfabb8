// Stand-in for the native streaming library (not the real one): a plain JVM object in place of the
// JNI calls that the lib wrappers make, together with the one console it talks to. The console's
// address, port, name, MAC and PIN come from system properties (sysario.console.host, .port,
// .name, .mac, .pin); it stays in standby until a wakeup with its address and port reaches it, and
// registers only with its PIN. A session connects only to that console once awake, asks for a
// login PIN first when sysario.console.loginPin is set, keeps the last controller state it
// received, answers pressed triggers with rumble, writes its log with level tags, and quits on
// stop. No video is decoded.
package app.sysario.pro.lib

import android.view.Surface
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.Executors

object ChiakiNative {
    class Console(val host: String, val port: Int, val name: String, val mac: ByteArray, val pin: String) {
        @Volatile var ready = false
    }

    private var console: Console? = null

    /** The console this stand-in plays, read from the settings on first use. */
    @Synchronized
    fun console(): Console = console ?: Console(
        host = System.getProperty("sysario.console.host") ?: "127.0.0.1",
        port = System.getProperty("sysario.console.port")?.toInt() ?: 9295,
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

    /** Sends a wakeup packet; it reaches the console when it is sent to the console's address and port. */
    fun discoveryWakeup(host: String, userCredential: Long, ps5: Boolean, port: Int): Int {
        val console = console()
        if (host != console.host || port != console.port) return ERR_HOST_UNREACH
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

    /** A session with the console: events go to [callback] as (type, a, b, text) on the session's own thread. */
    class NativeSession(
        private val host: String,
        private val logFile: File?,
        private val verbose: Boolean,
        private val callback: (Int, Int, Int, String?) -> Unit
    ) {
        private val thread = Executors.newSingleThreadExecutor()
        private var connected = false
        private var rumbling = false
        @Volatile var surface: Surface? = null
            private set
        @Volatile var buttons = 0
            private set
        @Volatile var triggers = 0 to 0
            private set
        @Volatile var sticks = ShortArray(4)
            private set
        @Volatile var touches = listOf<IntArray>()
            private set

        private fun log(level: Char, text: String) {
            if (level == 'V' && !verbose) return
            logFile?.appendText("[$level] $text\n")
        }

        private fun quit(reason: Int, text: String?) {
            log(if (reason == QUIT_STOPPED) 'I' else 'E', "Session quit: ${text ?: "stopped"}")
            connected = false
            callback(EVENT_QUIT, reason, 0, text)
        }

        fun start() = thread.execute {
            log('I', "Starting session to $host")
            val console = console()
            when {
                host != console.host -> quit(QUIT_CONNECTION_REFUSED, "Консоль $host не отвечает")
                !console.ready -> quit(QUIT_CONNECTION_REFUSED, "Консоль ${console.name} в режиме покоя")
                System.getProperty("sysario.console.loginPin") != null -> {
                    log('I', "Console asks for the login PIN")
                    callback(EVENT_LOGIN_PIN_REQUEST, 0, 0, null)
                }
                else -> connect()
            }
        }

        private fun connect() {
            connected = true
            log('I', "Connected to ${console().name}")
            callback(EVENT_CONNECTED, 0, 0, null)
        }

        fun setLoginPin(pin: String) = thread.execute {
            if (pin == System.getProperty("sysario.console.loginPin")) connect() else {
                log('W', "Wrong login PIN")
                callback(EVENT_LOGIN_PIN_REQUEST, 1, 0, null)
            }
        }

        fun setSurface(surface: Surface?) {
            this.surface = surface
        }

        fun setControllerState(buttons: Int, l2: Int, r2: Int, sticks: ShortArray, touches: List<IntArray>) = thread.execute {
            if (!connected) return@execute
            this.buttons = buttons
            this.triggers = l2 to r2
            this.sticks = sticks
            this.touches = touches
            log('V', "Controller buttons=$buttons l2=$l2 r2=$r2")
            if (l2 > 0 || r2 > 0 || rumbling) {
                rumbling = l2 > 0 || r2 > 0
                callback(EVENT_RUMBLE, l2, r2, null)
            }
        }

        fun stop() = thread.execute { if (connected) quit(QUIT_STOPPED, null) }
    }

    /** The last session created, as the console sees it. */
    @Volatile var lastSession: NativeSession? = null
        private set

    /** A session with [host]; null (an invalid-data error) without a regist key. */
    fun sessionCreate(
        host: String, registKey: ByteArray, morning: ByteArray, ps5: Boolean, width: Int, height: Int, maxFps: Int,
        bitrate: Int, codec: Int, logFile: String?, logVerbose: Boolean, callback: (Int, Int, Int, String?) -> Unit
    ): NativeSession? {
        if (registKey.isEmpty() || morning.size != 16) return null
        val session = NativeSession(host, logFile?.let { File(it) }, logVerbose, callback)
        session.run {
            logFile?.let { File(it).appendText("[I] Session created: ${width}x$height@$maxFps, $bitrate kbps, codec $codec, ${if (ps5) "PS5" else "PS4"}\n") }
        }
        lastSession = session
        return session
    }

    const val EVENT_CONNECTED = 0
    const val EVENT_LOGIN_PIN_REQUEST = 1
    const val EVENT_QUIT = 2
    const val EVENT_RUMBLE = 3
    const val QUIT_STOPPED = 1
    const val QUIT_CONNECTION_REFUSED = 3
    const val ERR_INVALID_DATA = 4
    const val ERR_SUCCESS = 0
    const val ERR_HOST_UNREACH = 9
}
