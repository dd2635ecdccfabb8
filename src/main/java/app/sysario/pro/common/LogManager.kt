package app.sysario.pro.common

import android.content.Context
import java.io.File
import java.util.Date

/** A session log file; its name holds the time the session started. */
data class LogFile(val file: File) {
    val filename: String get() = file.name
    val date: Date get() = Date(file.name.removePrefix(LogManager.PREFIX).removeSuffix(LogManager.SUFFIX).toLongOrNull() ?: file.lastModified())
}

/** The session logs, kept in one folder under the app's files. */
class LogManager(context: Context) {
    companion object {
        const val PREFIX = "session_"
        const val SUFFIX = ".log"
    }

    private val dir = File(context.filesDir, "logs").apply { mkdirs() }

    /** Newest first. */
    val files: List<LogFile>
        get() = (dir.listFiles { f -> f.name.startsWith(PREFIX) && f.name.endsWith(SUFFIX) } ?: emptyArray())
            .map { LogFile(it) }.sortedByDescending { it.date }

    /** A new file for a session starting now. */
    fun createNewFile(): LogFile = LogFile(File(dir, "$PREFIX${System.currentTimeMillis()}$SUFFIX"))
}
