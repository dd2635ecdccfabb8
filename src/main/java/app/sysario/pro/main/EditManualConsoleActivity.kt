/*
 * Loads all registered hosts once and fills the dropdown, with a leading "none" entry. Only if an
 * id was passed does it then load that manual host and preselect its registered host. Save checks
 * the address, updates the loaded host or inserts a new one with the chosen registered host's id,
 * and closes the screen. Database work runs on the io scheduler and results return on the main
 * thread. Everything pending is cancelled in onDestroy.
 */
package app.sysario.pro.main

import android.os.Bundle
import android.util.Patterns
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.sysario.pro.R
import app.sysario.pro.common.ManualHost
import app.sysario.pro.common.RegisteredHost
import app.sysario.pro.common.getDatabase
import com.google.android.material.textfield.TextInputLayout
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Adds a manual host, or edits the one given by [EXTRA_MANUAL_HOST_ID]: its address and the
 * registered host it belongs to.
 */
class EditManualConsoleActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_MANUAL_HOST_ID = "manual_host_id"
        /**
         * Dot-separated labels of letters, digits and hyphens, where no label starts or ends with
         * a hyphen. "ps5.local" matches, while "-ps5" and "my console" do not.
         */
        private val HOSTNAME = Regex("^[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*$")
    }

    private val disposable = CompositeDisposable()
    private var manualHost: ManualHost? = null
    /**
     * The null at index 0 keeps this list in step with the dropdown names, so a clicked position
     * indexes it directly.
     */
    private var registeredHosts = listOf<RegisteredHost?>(null)
    /**
     * Null means no registered host is linked.
     */
    private var selected: RegisteredHost? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_manual)
        title = getString(R.string.title_edit_manual)
        val hostEditText = findViewById<EditText>(R.id.hostEditText)
        val registeredHostTextView = findViewById<AutoCompleteTextView>(R.id.registeredHostTextView)
        val database = getDatabase(this)

        disposable.add(database.registeredHostDao().getAll().firstOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hosts ->
                registeredHosts = listOf<RegisteredHost?>(null) + hosts
                // Each label is built from the same list, with the "none" text for the null entry
                // at position 0.
                val names = registeredHosts.map { it?.let { h -> "${h.serverNickname} (${h.serverMac})" } ?: getString(R.string.add_manual_regist_on_connect) }
                registeredHostTextView.setAdapter(ArrayAdapter(this, R.layout.dropdown_menu_popup_item, names))
                registeredHostTextView.setOnItemClickListener { _, _, position, _ -> selected = registeredHosts[position] }
                // An id of -1, the default, means a new host is being added, so the "none" entry
                // is shown.
                val id = intent.getLongExtra(EXTRA_MANUAL_HOST_ID, -1)
                if (id < 0) {
                    registeredHostTextView.setText(names[0], false)
                    return@subscribe
                }
                // Runs only after the registered hosts are loaded, so the stored link can be
                // matched against them.
                disposable.add(database.manualHostDao().getById(id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { host ->
                        manualHost = host
                        hostEditText.setText(host.host)
                        // If the stored id matches no registered host, selected becomes null, and
                        // indexOf(null) gives 0, the "none" entry.
                        selected = registeredHosts.firstOrNull { it?.id == host.registeredHost }
                        registeredHostTextView.setText(names[registeredHosts.indexOf(selected)], false)
                    })
            })

        findViewById<Button>(R.id.saveButton).setOnClickListener {
            val host = hostEditText.text.toString().trim()
            if (host.isEmpty() || !(Patterns.IP_ADDRESS.matcher(host).matches() || HOSTNAME.matches(host))) {
                findViewById<TextInputLayout>(R.id.hostTextInputLayout).error = getString(R.string.entered_host_invalid)
                return@setOnClickListener
            }
            val dao = database.manualHostDao()
            // copy keeps the row's id, so the update replaces the same row instead of adding one.
            val save: Completable = manualHost?.let { dao.update(it.copy(host = host, registeredHost = selected?.id)) }
                ?: dao.insert(ManualHost(host = host, registeredHost = selected?.id))
            disposable.add(save.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { finish() })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }
}
