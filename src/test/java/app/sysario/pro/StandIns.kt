package app.sysario.pro

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import androidx.core.content.FileProvider
import app.sysario.pro.auth.LoginActivity
import app.sysario.pro.lib.ChiakiNative
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.BufferedReader
import java.io.File

/** Starts one of the stand-ins in stubs/ as its own process, as the README's start command does. */
class StandIn(file: String, vararg args: String) : AutoCloseable {
    private val process = ProcessBuilder(listOf(File(System.getProperty("java.home"), "bin/java").path, "stubs/$file") + args)
        .redirectErrorStream(true).start()
    private val output: BufferedReader = process.inputStream.bufferedReader()
    val port = output.readLine().removePrefix("listening on ").toInt()

    /** Reads the stand-in's output until a line starts with [prefix]. */
    fun awaitLine(prefix: String): String {
        while (true) {
            val line = output.readLine() ?: error("stand-in ended before '$prefix'")
            if (line.startsWith(prefix)) return line
        }
    }

    /** Calls the service stand-in's api.php with [query], as a test's own call (set-console-status, say). */
    fun call(query: String) = java.net.URL("http://127.0.0.1:$port/api.php?$query").readText()

    /** The "method ..." lines the service stand-in printed since the last call of this. */
    fun methodsSinceLastMark(): List<String> {
        call("method=mark")
        return generateSequence { awaitLine("method ") }.takeWhile { it != "method mark" }.toList()
    }

    override fun close() = process.destroy()

    companion object {
        /** The service stand-in with stubs/users.txt, the app's service setting pointed at it. */
        fun service() = StandIn("ServiceStandIn.java", "0", "stubs/users.txt").also {
            System.setProperty("sysario.service.url", "http://127.0.0.1:${it.port}/api.php")
            freshFileProviderRoots()
        }
    }
}

/**
 * Each Robolectric test has its own app folders, but FileProvider keeps the first test's roots in a
 * static cache: clear it so that this test's files can be shared.
 */
fun freshFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** Runs the main looper, its clock moving on with real time, until [done] holds (work on other threads posts back to it); 40 s at most. */
fun idleUntil(done: () -> Boolean) {
    // Robolectric's clock and Thread.sleep are simulated, so the wait parks the thread instead.
    repeat(4000) {
        if (done()) return
        java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
    }
    assertTrue(done())
}

/** Signs in as one of the service stand-in's users from the login screen and waits until the list opens. */
fun signIn(user: String = "player", password: String = "secret") {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.findViewById<EditText>(R.id.loginField).setText(user)
    login.findViewById<EditText>(R.id.passwordField).setText(password)
    login.findViewById<Button>(R.id.loginButton).performClick()
    idleUntil { login.isFinishing }
}

/** Wakes the console stand-in at its own address and port, as the splash's wakeup packet does. */
fun wake() = ChiakiNative.console().let { ChiakiNative.discoveryWakeup(it.host, 0, true, it.port) }
