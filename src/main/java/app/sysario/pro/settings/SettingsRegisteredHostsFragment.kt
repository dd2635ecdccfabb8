package app.sysario.pro.settings

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sysario.pro.R
import app.sysario.pro.common.RegisteredHost
import app.sysario.pro.common.getDatabase
import app.sysario.pro.databinding.FragmentSettingsRegisteredHostsBinding
import app.sysario.pro.databinding.ItemRegisteredHostBinding
import app.sysario.pro.regist.RegistActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The registered consoles: a tap asks before deleting one, the button opens registration. */
class SettingsRegisteredHostsFragment : Fragment(), TitleFragment {
    private val disposable = CompositeDisposable()

    override fun getTitle(resources: Resources): String = resources.getString(R.string.preferences_registered_hosts_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentSettingsRegisteredHostsBinding.inflate(inflater, container, false)
        val adapter = Adapter(::confirmDelete)
        binding.hostsRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.hostsRecyclerView.adapter = adapter
        binding.floatingActionButton.setOnClickListener { startActivity(Intent(context, RegistActivity::class.java)) }
        disposable.add(getDatabase(requireContext()).registeredHostDao().getAll()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hosts ->
                adapter.hosts = hosts
                binding.emptyInfoGroup.visibility = if (hosts.isEmpty()) View.VISIBLE else View.GONE
            })
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposable.clear()
    }

    private fun confirmDelete(host: RegisteredHost) {
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.alert_message_delete_registered_host))
            .setPositiveButton(R.string.action_delete) { _, _ ->
                disposable.add(getDatabase(requireContext()).registeredHostDao().delete(host).subscribeOn(Schedulers.io()).subscribe())
            }
            .setNegativeButton(R.string.action_import_cancel, null)
            .show()
    }

    private class Adapter(val deleteCallback: (RegisteredHost) -> Unit) : RecyclerView.Adapter<Adapter.ViewHolder>() {
        class ViewHolder(val binding: ItemRegisteredHostBinding) : RecyclerView.ViewHolder(binding.root)

        var hosts: List<RegisteredHost> = listOf()
            set(value) {
                field = value
                notifyDataSetChanged()
            }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(ItemRegisteredHostBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = hosts.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val host = hosts[position]
            holder.binding.nameTextView.text = host.serverNickname
            holder.binding.summaryTextView.text = host.serverMac.toString()
            holder.binding.iconImageView.setImageResource(if (host.target.isPS5) R.drawable.ic_console_ps5 else R.drawable.ic_console)
            holder.binding.root.setOnClickListener { deleteCallback(host) }
        }
    }
}
