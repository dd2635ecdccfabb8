/*
 * Declares the Room database over four entity tables and hands out one cached instance per
 * application context. Each new instance gets a Converters object, so Room can store MacAddress
 * and Target columns.
 */
package app.sysario.pro.common

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [
        ManualHost::class,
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

private var database: AppDatabase? = null
private var databaseContext: Context? = null

/** The app's one database, built with the provided [Converters]. */
@Synchronized
fun getDatabase(context: Context): AppDatabase {
    val appContext = context.applicationContext
    // The cached instance is reused only when the same application context asks again. Otherwise a
    // new database on the file "chiaki" is built and replaces the cache.
    database?.let { if (databaseContext === appContext) return it }
    return Room.databaseBuilder(appContext, AppDatabase::class.java, "chiaki")
        .addTypeConverter(Converters())
        .build()
        .also { database = it; databaseContext = appContext }
}
