/*
 * Runs one registration attempt on an io thread and, on success, stores the console and links
 * manual hosts to the new row. A null result from Regist.start shows the failure message; a host
 * goes on to registSuccess. registSuccess looks up the MAC and either saves at once or asks before
 * overwriting. save gathers the manual hosts to relink, deletes by MAC, inserts the new row,
 * reassigns the links and then shows success. Progress lines collect in the log view, which can be
 * shared as plain text.
 */
package app.sysario.pro.regist

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.sysario.pro.R
import app.sysario.pro.common.RegisteredHost
import app.sysario.pro.common.getDatabase
import app.sysario.pro.databinding.ActivityRegistExecuteBinding
import app.sysario.pro.lib.Regist
import app.sysario.pro.lib.RegistHost
import app.sysario.pro.lib.RegistInfo
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Runs the registration, shows its log, and stores the console; a console already stored under
 * the same MAC is overwritten only when the user agrees.
 */
class RegistExecuteActivity : AppCompatActivity() {
    companion object {
        const val EXTRA_REGIST_INFO = "regist_info"
    }

    private lateinit var binding: ActivityRegistExecuteBinding
    /**
     * Disposed in onDestroy, which cuts off the registration, lookup and save chains.
     */
    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegistExecuteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.shareLogButton.setOnClickListener {
            startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, binding.logTextView.text.toString()), getString(R.string.action_share_log)))
        }

        @Suppress("DEPRECATION")
        val info = intent.getSerializableExtra(EXTRA_REGIST_INFO) as? RegistInfo ?: run { finish(); return }
        log("Регистрация на ${if (info.broadcast) "255.255.255.255" else info.host} (${info.target})...")
        // listOfNotNull turns a null result into an empty list, because an RxJava Single cannot
        // emit null.
        disposable.add(Single.fromCallable { listOfNotNull(Regist.start(info)) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
                val host = result.firstOrNull()
                if (host == null) finished(false) else registSuccess(host)
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    private fun log(line: String) {
        binding.logTextView.append(line + "\n")
    }

    /**
     * Shared by a failed registration and by discarding a duplicate.
     */
    private fun finished(success: Boolean) {
        binding.progressBar.visibility = View.GONE
        binding.infoTextView.setText(if (success) R.string.regist_info_success else R.string.regist_info_failed)
    }

    private fun registSuccess(host: RegistHost) {
        log("Консоль ${host.serverNickname} (${host.serverMac}) зарегистрирована")
        val dao = getDatabase(this).registeredHostDao()
        // The lookup is turned into a list of zero or one entries, so "no console with this MAC"
        // still emits a value instead of completing empty.
        disposable.add(dao.getByMac(host.serverMac).map { listOf(it) }.defaultIfEmpty(emptyList()).toSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { existing ->
                if (existing.isEmpty()) {
                    save(host, null)
                    return@subscribe
                }
                // The dialog cannot be cancelled, so the user must choose. Overwrite passes the
                // existing row's id so its manual hosts can be relinked.
                AlertDialog.Builder(this)
                    .setMessage(R.string.alert_regist_duplicate)
                    .setPositiveButton(R.string.action_regist_overwrite) { _, _ -> save(host, existing.first().id) }
                    .setNegativeButton(R.string.action_regist_discard) { _, _ -> finished(false) }
                    .setCancelable(false)
                    .show()
            })
    }

    /** Stores the console in place of [replacedId], keeping the manual hosts that were linked to it. */
    private fun save(host: RegistHost, replacedId: Long?) {
        val database = getDatabase(this)
        // -1 when registration was not started from a manual host.
        val manualHostId = intent.getLongExtra(RegistActivity.EXTRA_ASSIGN_MANUAL_HOST_ID, -1L)
        // The ap fields are left null; only values from the registration result are stored.
        val registeredHost = RegisteredHost(
            target = host.target, apSsid = null, apBssid = null, apKey = null, apName = null,
            serverMac = host.serverMac, serverNickname = host.serverNickname,
            rpRegistKey = host.rpRegistKey, rpKeyType = host.rpKeyType, rpKey = host.rpKey
        )
        // linked holds the manual hosts pointing at the replaced row, plus the originating manual
        // host if its id is >= 0. For example, replacedId 5 with manual hosts 2 and 7 linked to 5,
        // and manualHostId 9, gives [2, 7, 9]. With replacedId null and -1, the result is []. The
        // old row for the MAC is deleted before the insert. The insert's new id is then assigned
        // to each linked host in turn.
        disposable.add(database.manualHostDao().getAll().firstOrError()
            .map { hosts -> hosts.filter { replacedId != null && it.registeredHost == replacedId }.map { it.id } + listOf(manualHostId).filter { it >= 0 } }
            .flatMapCompletable { linked ->
                database.registeredHostDao().deleteByMac(host.serverMac)
                    .andThen(database.registeredHostDao().insert(registeredHost))
                    .flatMapCompletable { id -> Completable.concat(linked.map { database.manualHostDao().assignRegisteredHost(it, id) }) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { finished(true) })
    }
}
