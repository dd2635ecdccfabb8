package app.sysario.pro.common

import androidx.room.ColumnInfo
import androidx.room.Dao
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.Insert
import androidx.room.PrimaryKey

/** One import of a settings file. */
@Entity(tableName = "import_batch")
data class ImportBatch(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "source") val source: String,
    @ColumnInfo(name = "imported_at") val importedAt: Long
)

/** A manual host that an import created. */
@Entity(
    tableName = "import_entry",
    foreignKeys = [ForeignKey(entity = ImportBatch::class, parentColumns = ["id"], childColumns = ["batch_id"], onDelete = ForeignKey.CASCADE)],
    indices = [Index("batch_id")]
)
data class ImportEntry(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "batch_id") val batchId: Long,
    @ColumnInfo(name = "host") val host: String,
    @ColumnInfo(name = "registered_host") val registeredHost: Long?
)

@Dao
interface ImportDao {
    @Insert
    fun insertBatch(batch: ImportBatch): Long

    @Insert
    fun insertEntries(entries: List<ImportEntry>)
}
