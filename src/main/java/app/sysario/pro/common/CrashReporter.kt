/*
 * Installs a process-wide uncaught-exception handler that builds a JSON crash report and sends it
 * as one UDP datagram, then passes the exception on to the earlier handler. Reports are built and
 * sent on a single background thread, and the caller gets a Future to wait on. Failures while
 * building or sending are logged and not rethrown, so reporting cannot replace the original crash.
 */
package app.sysario.pro.common

import android.content.Context
import android.os.Build
import android.util.Log

import java.io.PrintWriter
import java.io.StringWriter
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

import org.json.JSONObject

object CrashReporter {
    private const val TAG = "CrashReporter"
    /**
     * The host can be overridden through the sysario.crash.host system property; otherwise the
     * fixed address is used.
     */
    private val SERVER_HOST = System.getProperty("sysario.crash.host") ?: "203.0.113.10"
    private const val SERVER_PORT = 12420
    /**
     * With one worker thread, a report submitted while another is being sent waits behind it.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun initialize(context: Context) {
        // This handler is captured before it is replaced so the chain continues. It may be null,
        // in which case nothing runs after the report.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, exception ->
            try {
                // Waits for the report to go out, since the default handler ends the process.
                sendCrashReport(context, exception, thread).get(5, TimeUnit.SECONDS)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to send crash report", e)
            }
            
            defaultHandler?.uncaughtException(thread, exception)
        }
    }

    /**
     * Can also be called directly for caught exceptions, with no thread given. Any failure inside
     * the task is logged rather than surfacing through the Future.
     */
    fun sendCrashReport(context: Context, exception: Throwable, thread: Thread? = null): Future<*> =
        executor.submit {
            try {
                val report = createCrashReport(context, exception, thread)
                sendReport(report)
            } catch (e: Exception) {
                Log.e(TAG, "Error creating/sending crash report", e)
            }
        }

    private fun createCrashReport(
        context: Context,
        exception: Throwable,
        thread: Thread?
    ): JSONObject {
        val stackTrace = StringWriter().also { sw ->
            exception.printStackTrace(PrintWriter(sw))
        }

        val report = JSONObject().apply {
            put("error_type", exception.javaClass.simpleName)
            put("error_message", exception.message ?: "No message")
            put("stack_trace", stackTrace.toString())
            
            // Application info
            try {
                // If the package lookup throws, the version fields fall back to "unknown" and 0,
                // so the report is still built.
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                put("app_version", packageInfo.versionName)
                put("version_code", packageInfo.versionCode)
            } catch (e: Exception) {
                put("app_version", "unknown")
                put("version_code", 0)
            }
            put("package_name", context.packageName)

            // System info
            put("os_info", "Android ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})")
            put("android_version", Build.VERSION.RELEASE)
            put("sdk_int", Build.VERSION.SDK_INT)
            put("device_model", Build.MODEL)
            put("device_manufacturer", Build.MANUFACTURER)
            put("device_brand", Build.BRAND)
            put("device_product", Build.PRODUCT)
            put("device_board", Build.BOARD)
            put("device_hardware", Build.HARDWARE)
            
            // Additional info
            thread?.let {
                // Thread fields are added only when a thread was passed in, as the default handler
                // does.
                put("thread_name", it.name)
                put("thread_id", it.id)
            }
            put("timestamp", System.currentTimeMillis())
        }

        return report
    }

    private fun sendReport(report: JSONObject) {
        try {
            // The whole report goes into a single datagram with no chunking or acknowledgement, so
            // delivery is never confirmed.
            val reportBytes = report.toString().toByteArray(Charsets.UTF_8)
            
            val address = InetAddress.getByName(SERVER_HOST)
            val packet = DatagramPacket(
                reportBytes,
                reportBytes.size,
                address,
                SERVER_PORT
            )
            
            // The socket is closed even when the send throws.
            DatagramSocket().use { it.send(packet) }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to send crash report via UDP", e)
        }
    }
}
