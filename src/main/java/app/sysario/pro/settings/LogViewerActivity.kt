/*
 * Shows a log file named by an intent extra as a scrolling list of lines, with each leading level
 * tag colored. onCreate checks the path and that the file is readable, then shows a loading text.
 * It hands the read and the formatting to one background thread, and the result is posted back to
 * the main thread. There the loading text is hidden and a RecyclerView backed by LogLinesAdapter
 * takes its place. A missing path or an unreadable file stops onCreate with a message in the same
 * text view and starts no background work.
 */
package app.sysario.pro.settings

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sysario.pro.R
import java.io.File
import java.nio.charset.Charset
import java.util.concurrent.Executors
import java.util.regex.Pattern

/**
 * Displays log file content. Expects intent extra [EXTRA_LOG_PATH] (path to the log file).
 */
class LogViewerActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_LOG_PATH = "log_path"
        const val EXTRA_LOG_TITLE = "log_title"
        /**
         * Upper bound on the bytes shown, 524288; a larger file keeps only its last 524288 bytes,
         * and the notice is formatted with MAX_BYTES / 1024, so it reads 512.
         */
        private const val MAX_BYTES = 512 * 1024

        /** Matches log line prefix like [E], [I], [W], [D], [V], [?] (leading level tag). */
        private val LEVEL_PATTERN = Pattern.compile("^\\[([EWIDV?])\\]")
    }

    private lateinit var logTextView: TextView
    private lateinit var scrollHint: TextView
    private lateinit var logRecyclerView: RecyclerView
    /**
     * One worker thread, so reads run one at a time off the main thread; onDestroy shuts it down.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Posts the finished lines back to the main thread, since the views may only be changed there.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_viewer)

        logTextView = findViewById(R.id.logTextView)
        scrollHint = findViewById(R.id.scrollHint)
        logRecyclerView = findViewById(R.id.logRecyclerView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val path = intent.getStringExtra(EXTRA_LOG_PATH)
        val title = intent.getStringExtra(EXTRA_LOG_TITLE) ?: getString(R.string.log_viewer_title)
        supportActionBar?.title = title

        // A null or empty extra and an unreadable file each end onCreate early, leaving only the
        // message in the text view.
        if (path.isNullOrEmpty()) {
            logTextView.text = getString(R.string.log_viewer_error_no_file)
            return
        }

        val file = File(path)
        if (!file.exists() || !file.canRead()) {
            logTextView.text = getString(R.string.log_viewer_error_cannot_read)
            return
        }

        logTextView.text = getString(R.string.log_viewer_loading)
        logTextView.visibility = View.VISIBLE
        scrollHint.visibility = View.GONE
        logRecyclerView.visibility = View.GONE

        // Resolved here on the main thread so the background task only needs a plain string.
        val truncatedMsg = getString(R.string.log_viewer_truncated, MAX_BYTES / 1024)
        executor.execute {
            val content = readLogFile(file, truncatedMsg)
            val lines = formatLogLines(content)
            mainHandler.post {
                logTextView.visibility = View.GONE
                scrollHint.visibility = View.VISIBLE
                logRecyclerView.visibility = View.VISIBLE
                logRecyclerView.layoutManager = LinearLayoutManager(this)
                logRecyclerView.adapter = LogLinesAdapter(lines)
                // Deferred with post so the request runs after the list has been made visible and
                // given its adapter.
                logRecyclerView.post {
                    logRecyclerView.requestFocus()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /**
     * Reads the whole file into memory, then keeps the tail, decoded with the platform default
     * charset. Example: a 614400-byte file keeps bytes 90112 to 614399, placed after the notice
     * and a --- separator. A file of exactly 524288 bytes is shown whole.
     */
    private fun readLogFile(file: File, truncatedMessage: String): String {
        val bytes = file.readBytes()
        return if (bytes.size > MAX_BYTES) {
            truncatedMessage + "\n\n---\n\n" + String(bytes.copyOfRange(bytes.size - MAX_BYTES, bytes.size), Charset.defaultCharset())
        } else {
            String(bytes, Charset.defaultCharset())
        }
    }

    /** Maps log level letter to color (error=red, warn=orange, info=blue, verbose=light gray, others=dark gray). */
    private fun levelColor(level: String): Int = when (level) {
        "E" -> 0xFFB71C1C.toInt()      // error: red
        "W" -> 0xFFE65100.toInt()      // warn: orange
        "I" -> 0xFF1976D2.toInt()      // info: blue
        "D" -> 0xFF616161.toInt()      // debug: dark gray
        "V" -> 0xFF9E9E9E.toInt()      // verbose: gray
        else -> 0xFF616161.toInt()
    }

    /** Returns one CharSequence per line with level color applied to the leading [X] tag. */
    private fun formatLogLines(text: String): List<CharSequence> {
        // Colors are looked up once here rather than once per line.
        val errorColor = levelColor("E")
        val warnColor = levelColor("W")
        val infoColor = levelColor("I")
        val debugColor = levelColor("D")
        val verboseColor = levelColor("V")
        // lines() splits on \n, \r\n and \r, so text ending in a newline yields an empty last row.
        // Lines without a leading tag come back as plain, unstyled spans.
        return text.lines().map { line ->
            val span = SpannableString(line)
            val matcher = LEVEL_PATTERN.matcher(line)
            if (matcher.find()) {
                // Group 1 is mandatory in the pattern, so the fallback only covers a null result.
                // A [?] tag reaches the else branch and gets the debug color.
                val level = matcher.group(1) ?: "?"
                val color = when (level) {
                    "E" -> errorColor
                    "W" -> warnColor
                    "I" -> infoColor
                    "D" -> debugColor
                    "V" -> verboseColor
                    else -> debugColor
                }
                // Only the tag is colored: for "[W] low disk", matcher.end() is 3, so characters 0
                // to 2, "[W]", get the span.
                span.setSpan(
                    ForegroundColorSpan(color),
                    0, matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Errors and warnings also get a bold tag.
                if (level == "E" || level == "W") {
                    span.setSpan(
                        StyleSpan(Typeface.BOLD),
                        0, matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            span
        }
    }

    /**
     * Holds lines that are already styled, so binding a row only sets one CharSequence.
     */
    private class LogLinesAdapter(
        private val lines: List<CharSequence>
    ) : RecyclerView.Adapter<LogLinesAdapter.Holder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_log_line, parent, false)
            return Holder(view)
        }

        override fun getItemCount(): Int = lines.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.textView.text = lines[position]
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val textView: TextView = view.findViewById(R.id.logLineText)
        }
    }
}
