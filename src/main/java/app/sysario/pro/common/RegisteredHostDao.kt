/*
 * Room access to the registered_host table, where rows are looked up and deleted by their server
 * MAC, and list and count streams re-emit on table changes.
 */
package app.sysario.pro.common

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single

@Dao
interface RegisteredHostDao {
    @Query("SELECT * FROM registered_host")
    fun getAll(): Flowable<List<RegisteredHost>>

    /**
     * With LIMIT 1 and Maybe, a MAC with no row completes empty instead of failing.
     */
    @Query("SELECT * FROM registered_host WHERE server_mac = :mac LIMIT 1")
    fun getByMac(mac: MacAddress): Maybe<RegisteredHost>

    @Query("SELECT COUNT(*) FROM registered_host")
    fun count(): Flowable<Int>

    /**
     * Single emits the row id Room assigns to the inserted host.
     */
    @Insert
    fun insert(host: RegisteredHost): Single<Long>

    @Delete
    fun delete(host: RegisteredHost): Completable

    @Query("DELETE FROM registered_host WHERE server_mac = :mac")
    fun deleteByMac(mac: MacAddress): Completable

    @Query("DELETE FROM registered_host")
    fun deleteAll(): Completable
}
