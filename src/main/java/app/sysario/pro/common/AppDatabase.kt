package app.sysario.pro.common

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Any entity schema change needs a version bump; exportSchema is off, so no schema files are
 * written.
 */
@Database(
    entities = [
        ManualHostEntity::class,
        ImportBatch::class,
        ImportEntry::class,
        RegisteredHost::class,
    ],
    version = 3,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun manualHostDao(): ManualHostDao
    abstract fun importDao(): ImportDao
    abstract fun registeredHostDao(): RegisteredHostDao
}
