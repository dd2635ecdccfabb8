/*
 * Shows the stored manual consoles and the consoles that discovery reports in one list, and sends
 * each row action to registration, streaming, wakeup, editing or deletion. onCreate combines three
 * sources into display entries: manual hosts and registered hosts from the database, and
 * discovered hosts. The merged list is handed to the adapter whenever any of the three sources
 * emits. A row without a registered host opens the registration form, and a row with one builds a
 * ConnectInfo and opens the stream splash. The adapter's status updates are restarted on resume
 * and stopped on pause, and the subscriptions and adapter are released in onDestroy.
 */
package app.sysario.pro.main

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sysario.pro.R
import app.sysario.pro.auth.JwtManager
import app.sysario.pro.autoconfig.AutoConfigDialogFragment
import app.sysario.pro.autoconfig.IpRebindManager
import app.sysario.pro.common.DiscoveredDisplayHost
import app.sysario.pro.common.DisplayHost
import app.sysario.pro.common.MacAddress
import app.sysario.pro.common.ManualDisplayHost
import app.sysario.pro.common.Preferences
import app.sysario.pro.common.getDatabase
import app.sysario.pro.discovery.DiscoveryManager
import app.sysario.pro.lib.ConnectInfo
import app.sysario.pro.lib.DiscoveryHost
import app.sysario.pro.regist.RegistActivity
import app.sysario.pro.settings.SettingsActivity
import app.sysario.pro.stream.StreamSplashActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The console list: stored manual hosts with their registered hosts, then the consoles found on
 * the network. Opening it rebinds the user's IP address at the service.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Holds the list subscription and any pending deletes, and is disposed in onDestroy so no
     * result reaches the destroyed activity.
     */
    private val disposable = CompositeDisposable()
    /**
     * Supplies the discovered hosts for the list and sends the wakeup packets.
     */
    private val discoveryManager = DiscoveryManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        title = getString(R.string.title_main)

        // The last two callbacks show the auto-config dialog and a long error toast; the adapter
        // decides which rows trigger them.
        val adapter = DisplayHostRecyclerViewAdapter(::hostTriggered, ::wakeupHost, ::editHost, ::deleteHost,
            { AutoConfigDialogFragment().show(supportFragmentManager, "auto_config") },
            { Toast.makeText(this, "Не удалось получить срок подписки", Toast.LENGTH_LONG).show() })
        findViewById<RecyclerView>(R.id.hostsRecyclerView).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        val emptyInfo = findViewById<View>(R.id.emptyInfoTextView)

        val database = getDatabase(this)
        // combineLatest emits only after each source has emitted once, so startWith(emptyList)
        // lets stored hosts appear before discovery finds anything.
        disposable.add(Observable.combineLatest(
            database.manualHostDao().getAll().toObservable(),
            database.registeredHostDao().getAll().toObservable(),
            discoveryManager.discoveredHosts.startWith(emptyList<DiscoveryHost>())
        ) { manual, registered, discovered ->
            val byId = registered.associateBy { it.id }
            // Discovered hosts are matched by MAC. hostId is parsed as hex, so "A0B1C2D3E4F5"
            // becomes 0xA0B1C2D3E4F5 and is wrapped in MacAddress. A missing or non-hex id gives
            // null and leaves the host unregistered. With duplicate keys, associateBy keeps the
            // last entry. Manual hosts come first in the list, then discovered ones.
            val byMac = registered.associateBy { it.serverMac }
            manual.map { ManualDisplayHost(it.registeredHost?.let(byId::get), it) } +
                discovered.map { host -> DiscoveredDisplayHost(host.hostId?.toLongOrNull(16)?.let { byMac[MacAddress(it)] }, host) }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hosts ->
                adapter.hosts = hosts
                // The empty-state text shows only when neither stored nor discovered hosts exist.
                emptyInfo.visibility = if (hosts.isEmpty()) View.VISIBLE else View.GONE
            })

        // Runs on every creation of the activity, including recreation after rotation. The error
        // callback switches to the UI thread before showing its toast.
        IpRebindManager(context = this).rebindIp(
            onSuccess = { Log.i("MainActivity", "IP rebind done") },
            onError = { error -> runOnUiThread { Toast.makeText(this, error, Toast.LENGTH_LONG).show() } }
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Settings is the only item handled here; every other item goes to the default handling.
        if (item.itemId != R.id.action_settings) return super.onOptionsItemSelected(item)
        startActivity(Intent(this, SettingsActivity::class.java))
        return true
    }

    override fun onResume() {
        super.onResume()
        // Clears the loops first, so that an item rebound while the list was away gets new ones too.
        DisplayHostRecyclerViewAdapter.stopAllStatusUpdates()
        DisplayHostRecyclerViewAdapter.startAllStatusUpdates()
    }

    override fun onPause() {
        super.onPause()
        DisplayHostRecyclerViewAdapter.stopAllStatusUpdates()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the combined list subscription and any deletes still running.
        disposable.dispose()
        // Recycling the items ends their status loops, so a later list's resume does not revive them.
        findViewById<RecyclerView>(R.id.hostsRecyclerView).adapter = null
    }

    /**
     * An unregistered host opens the registration form with its address filled in. The -1 means
     * there is no manual host to link; RegistExecuteActivity keeps only ids that are >= 0.
     */
    private fun hostTriggered(host: DisplayHost) {
        val registeredHost = host.registeredHost
        if (registeredHost == null) {
            startActivity(Intent(this, RegistActivity::class.java)
                .putExtra(RegistActivity.EXTRA_HOST, host.host)
                .putExtra(RegistActivity.EXTRA_ASSIGN_MANUAL_HOST_ID, (host as? ManualDisplayHost)?.manualHost?.id ?: -1L))
            return
        }
        // Combines the registered host's keys with the current video profile and the port, which
        // is read fresh on every tap.
        val connectInfo = ConnectInfo(
            ps5 = registeredHost.target.isPS5,
            host = host.host,
            registKey = registeredHost.rpRegistKey,
            morning = registeredHost.rpKey,
            videoProfile = Preferences(this).videoProfile,
            hostPort = hostPort()
        )
        startActivity(Intent(this, StreamSplashActivity::class.java).putExtra(StreamSplashActivity.EXTRA_CONNECT_INFO, connectInfo))
    }

    /** The console's port as the service gave it, or the default. */
    private fun hostPort() = JwtManager.getHostPort(this) ?: DEFAULT_PORT

    /**
     * A host without registration is ignored, because a wakeup needs its rpRegistKey.
     */
    private fun wakeupHost(host: DisplayHost) {
        val registeredHost = host.registeredHost ?: return
        discoveryManager.sendWakeup(host.host, registeredHost.rpRegistKey, host.isPS5, hostPort())
    }

    private fun editHost(host: DisplayHost) {
        // Only manual hosts can be edited; discovered rows return here.
        if (host !is ManualDisplayHost) return
        startActivity(Intent(this, EditManualConsoleActivity::class.java)
            .putExtra(EditManualConsoleActivity.EXTRA_MANUAL_HOST_ID, host.manualHost.id))
    }

    private fun deleteHost(host: DisplayHost) {
        // Only manual hosts can be deleted. After the user confirms, the delete runs on an io
        // thread and its result is not observed.
        if (host !is ManualDisplayHost) return
        AlertDialog.Builder(this)
            .setMessage(R.string.alert_message_delete_manual_host)
            .setPositiveButton(R.string.action_delete) { _, _ ->
                disposable.add(getDatabase(this).manualHostDao().delete(host.manualHost)
                    .subscribeOn(Schedulers.io())
                    .subscribe())
            }
            .setNegativeButton(R.string.action_import_cancel, null)
            .show()
    }

    companion object {
        /** The console's remote play port when the service gave none. */
        private const val DEFAULT_PORT = 9295
    }
}
