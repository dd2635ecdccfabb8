/*
 * Room access to the manual_host table through RxJava types: getAll re-emits the list whenever the
 * table changes, while other reads and writes signal once.
 */
package app.sysario.pro.common

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface ManualHostDao {
    @Query("SELECT * FROM manual_host")
    fun getAll(): Flowable<List<ManualHost>>

    @Query("SELECT * FROM manual_host WHERE id = :id")
    fun getById(id: Long): Single<ManualHost>

    /**
     * Transaction keeps the manual host and its related registered host, fetched by Room in a
     * second query, consistent as one read.
     */
    @Transaction
    @Query("SELECT * FROM manual_host WHERE id = :id")
    fun getByIdWithRegisteredHost(id: Long): Single<ManualHostAndRegisteredHost>

    @Insert
    fun insert(host: ManualHost): Completable

    @Update
    fun update(host: ManualHost): Completable

    @Delete
    fun delete(host: ManualHost): Completable

    /**
     * Changes only the registered_host link; passing null clears it.
     */
    @Query("UPDATE manual_host SET registered_host = :registeredHostId WHERE id = :manualHostId")
    fun assignRegisteredHost(manualHostId: Long, registeredHostId: Long?): Completable

    @Query("DELETE FROM manual_host")
    fun deleteAll(): Completable
}
