/*
 * Drives the log viewer screen under Robolectric. Each test writes a temporary log file, launches
 * the activity with that file's path in the intent extra, and reads the rendered rows back by
 * binding every adapter position by hand. One test checks that a file splits into one row per
 * line, shows the error texts for a missing path and an unreadable path, and shows the truncation
 * notice for an oversized file. The other test checks which spans style each row.
 */
package app.sysario.pro.settings

import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.sysario.pro.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LogViewerActivityTest {
    private val context = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Passing null leaves the extra out entirely, which is how the no-file error is reached.
     */
    private fun open(path: String?): LogViewerActivity {
        val intent = Intent(context, LogViewerActivity::class.java)
        if (path != null) intent.putExtra(LogViewerActivity.EXTRA_LOG_PATH, path)
        return Robolectric.buildActivity(LogViewerActivity::class.java, intent).setup().get()
    }

    private fun rows(activity: LogViewerActivity): List<CharSequence> {
        val list = activity.findViewById<RecyclerView>(R.id.logRecyclerView)
        // The adapter appears only after the activity's own work has run, so this polls for up to
        // ten seconds, sleeping 20 ms and draining the main looper each round; if it never
        // appears, the !! below fails the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (list.adapter == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val adapter = list.adapter!!
        @Suppress("UNCHECKED_CAST")
        val typed = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (0 until typed.itemCount).map { position ->
            val holder = typed.onCreateViewHolder(FrameLayout(activity), 0)
            typed.onBindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(R.id.logLineText).text
        }
    }

    /**
     * Creates a real file in the temp directory; nothing deletes it afterwards.
     */
    private fun file(text: String) = File.createTempFile("session", ".log").apply { writeText(text) }

    @Test
    fun showsOneRowPerLineAndErrorsForMissingOrUnreadableFiles() {
        val lines = rows(open(file("[I] start\n[E] failed\nplain").path))
        assertEquals(listOf("[I] start", "[E] failed", "plain"), lines.map { it.toString() })

        val text = { a: LogViewerActivity -> a.findViewById<TextView>(R.id.logTextView).text.toString() }
        assertEquals(context.getString(R.string.log_viewer_error_no_file), text(open(null)))
        assertEquals(context.getString(R.string.log_viewer_error_cannot_read), text(open("/nonexistent/session.log")))

        // About 600 KiB of text exceeds the viewer limit, so the first row is the truncation
        // notice formatted with 512, while the final line still survives.
        val big = rows(open(file("[I] " + "x".repeat(600 * 1024) + "\n[W] last").path))
        assertEquals(context.getString(R.string.log_viewer_truncated, 512), big.first().toString())
        assertEquals("[W] last", big.last().toString())
    }

    @Test
    fun colorsOnlyTheLeadingTagAndBoldsErrorsAndWarnings() {
        val lines = rows(open(file("[E] e\n[W] w\n[I] i\nnote [E] late").path))
        fun color(line: CharSequence) = (line as Spanned).getSpans(0, line.length, ForegroundColorSpan::class.java)
            .map { Triple(it.foregroundColor, line.getSpanStart(it), line.getSpanEnd(it)) }
        fun bold(line: CharSequence) = (line as Spanned).getSpans(0, line.length, StyleSpan::class.java)
            .any { it.style == Typeface.BOLD }
        // Only characters 0 to 3, the bracketed tag, carry a colour span, and each tag letter gets
        // its own expected colour value.
        assertEquals(listOf(Triple(0xFFB71C1C.toInt(), 0, 3)), color(lines[0]))
        assertEquals(listOf(Triple(0xFFE65100.toInt(), 0, 3)), color(lines[1]))
        assertEquals(listOf(Triple(0xFF1976D2.toInt(), 0, 3)), color(lines[2]))
        assertTrue(bold(lines[0]) && bold(lines[1]))
        // A tag that is not at the start of the line gets neither colour nor bold, and the info
        // row is never bold.
        assertTrue(!bold(lines[2]) && color(lines[3]).isEmpty() && !bold(lines[3]))
    }
}
