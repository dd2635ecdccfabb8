/*
 * Polls the native discovery once a second for as long as something subscribes, and sends wakeup
 * packets in the background.
 */
package app.sysario.pro.discovery

import android.util.Log
import app.sysario.pro.lib.Discovery
import app.sysario.pro.lib.DiscoveryHost
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Looks for consoles on the network once a second while observed, and sends wakeup packets.
 */
class DiscoveryManager {
    /**
     * The Observable is cold: each subscriber starts its own timer, and the first scan runs at
     * once. Lists equal to the previous one are dropped.
     */
    val discoveredHosts: Observable<List<DiscoveryHost>> =
        Observable.interval(0, 1, TimeUnit.SECONDS, Schedulers.io())
            .map { Discovery.discover() }
            .distinctUntilChanged()

    fun sendWakeup(host: String, registKey: ByteArray, ps5: Boolean, port: Int) {
        // Runs off the caller's thread. The outcome is only logged.
        Schedulers.io().scheduleDirect {
            val sent = Discovery.wakeup(host, registKey, ps5, port)
            Log.i("DiscoveryManager", "Wakeup to $host:$port: ${if (sent) "sent" else "failed"}")
        }
    }
}
