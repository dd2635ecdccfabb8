/*
 * Binds a list of log files to rows that show each file's timestamp and name. Taps on a row's
 * share button and on the row itself go to two optional callbacks set by the owner.
 */
package app.sysario.pro.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.sysario.pro.common.LogFile
import app.sysario.pro.databinding.ItemLogFileBinding
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class SettingsLogsAdapter : RecyclerView.Adapter<SettingsLogsAdapter.ViewHolder>() {

    /**
     * Both callbacks are read when a tap happens, so they may be set after binding; while one is
     * null, its taps do nothing.
     */
    var shareCallback: ((logFile: LogFile) -> Unit)? = null

    var viewCallback: ((logFile: LogFile) -> Unit)? = null

    private val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT)
    /**
     * Time with milliseconds after a colon, for example 14:03:07:042, shown after the locale's
     * short date.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault())


    var logFiles: List<LogFile> = listOf()
        set(value) {
            field = value
            // Assigning any new list rebinds every row.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemLogFileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return logFiles.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val logFile = logFiles[position]
        holder.binding.nameTextView.text = "${dateFormat.format(logFile.date)} ${timeFormat.format(logFile.date)}"
        holder.binding.summaryTextView.text = logFile.filename

        // Share button
        holder.binding.shareButton.setOnClickListener {
            shareCallback?.invoke(logFile)
        }

        // Tap row to view logs
        holder.binding.root.setOnClickListener {
            viewCallback?.invoke(logFile)
        }
    }

    class ViewHolder(val binding: ItemLogFileBinding) : RecyclerView.ViewHolder(binding.root)
}
