package app.sysario.pro.common

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

interface ManualHostDao {
    fun getAll(): Flowable<List<ManualHost>>

    fun getById(id: Long): Single<ManualHost>

    fun getByIdWithRegisteredHost(id: Long): Single<ManualHostAndRegisteredHost>

    fun insert(host: ManualHost): Completable

    fun update(host: ManualHost): Completable

    fun delete(host: ManualHost): Completable

    /**
     * Passing null as registeredHostId leaves the manual host with no registered host assigned.
     */
    fun assignRegisteredHost(manualHostId: Long, registeredHostId: Long?): Completable

    fun deleteAll(): Completable
}
