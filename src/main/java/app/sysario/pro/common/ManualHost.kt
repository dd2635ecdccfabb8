package app.sysario.pro.common

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A console address entered by hand or imported, optionally linked to its registered host.
 */
@Entity(
    tableName = "manual_host",
    foreignKeys = [ForeignKey(
        entity = RegisteredHost::class,
        parentColumns = ["id"],
        childColumns = ["registered_host"],
        onDelete = ForeignKey.SET_NULL
    )],
    indices = [Index("registered_host")]
)
data class ManualHost(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val host: String,
    @ColumnInfo(name = "registered_host") val registeredHost: Long?
)
