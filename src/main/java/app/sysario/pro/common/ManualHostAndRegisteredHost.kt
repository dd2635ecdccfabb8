/*
 * Pairs a manual host row with the registered host its registered_host column points to, or null.
 */
package app.sysario.pro.common

import androidx.room.Embedded
import androidx.room.Relation

data class ManualHostAndRegisteredHost(
    @Embedded val manualHost: ManualHost,

    @Relation(parentColumn = "registered_host", entityColumn = "id")
    val registeredHost: RegisteredHost?
)
