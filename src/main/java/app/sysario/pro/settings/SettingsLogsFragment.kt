package app.sysario.pro.settings

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.sysario.pro.R
import app.sysario.pro.common.LogManager
import app.sysario.pro.common.getFileProviderAuthority
import app.sysario.pro.databinding.FragmentSettingsLogsBinding

/** The session logs, newest first: a tap opens one, the button shares it. */
class SettingsLogsFragment : Fragment(), TitleFragment {
    override fun getTitle(resources: Resources): String = resources.getString(R.string.preferences_logs_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSettingsLogsBinding.inflate(inflater, container, false)
        val adapter = SettingsLogsAdapter()
        adapter.viewCallback = { logFile ->
            startActivity(Intent(context, LogViewerActivity::class.java)
                .putExtra(LogViewerActivity.EXTRA_LOG_PATH, logFile.file.absolutePath)
                .putExtra(LogViewerActivity.EXTRA_LOG_TITLE, logFile.filename))
        }
        adapter.shareCallback = { logFile ->
            val uri = FileProvider.getUriForFile(requireContext(), getFileProviderAuthority(), logFile.file)
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), getString(R.string.action_share_log)))
        }
        binding.logsRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.logsRecyclerView.adapter = adapter
        adapter.logFiles = LogManager(requireContext()).files
        binding.emptyInfoGroup.visibility = if (adapter.logFiles.isEmpty()) View.VISIBLE else View.GONE
        return binding.root
    }
}
