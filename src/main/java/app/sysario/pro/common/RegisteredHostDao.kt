package app.sysario.pro.common

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

interface RegisteredHostDao {
    fun getAll(): Flowable<List<RegisteredHost>>

    /**
     * Returns a Maybe, so a lookup with no matching MAC completes empty instead of emitting an
     * error.
     */
    fun getByMac(mac: MacAddress): Maybe<RegisteredHost>

    fun count(): Flowable<Int>

    fun insert(host: RegisteredHost): Single<Long>

    fun delete(host: RegisteredHost): Completable

    fun deleteByMac(mac: MacAddress): Completable

    fun deleteAll(): Completable
}
