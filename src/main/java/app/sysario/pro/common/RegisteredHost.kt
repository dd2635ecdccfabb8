package app.sysario.pro.common

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import app.sysario.pro.lib.Target

/**
 * A console registered for remote play, one per MAC address.
 */
@Entity(tableName = "registered_host", indices = [Index("server_mac", unique = true)])
data class RegisteredHost(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val target: Target,
    @ColumnInfo(name = "ap_ssid") val apSsid: String?,
    @ColumnInfo(name = "ap_bssid") val apBssid: String?,
    @ColumnInfo(name = "ap_key") val apKey: String?,
    @ColumnInfo(name = "ap_name") val apName: String?,
    @ColumnInfo(name = "server_mac") val serverMac: MacAddress,
    @ColumnInfo(name = "server_nickname") val serverNickname: String?,
    @ColumnInfo(name = "rp_regist_key") val rpRegistKey: ByteArray,
    @ColumnInfo(name = "rp_key_type") val rpKeyType: Int,
    @ColumnInfo(name = "rp_key") val rpKey: ByteArray
) {
    constructor(host: SerializedRegisteredHost) : this(
        target = host.target,
        apSsid = host.apSsid,
        apBssid = host.apBssid,
        apKey = host.apKey,
        apName = host.apName,
        serverMac = host.serverMac,
        serverNickname = host.serverNickname,
        rpRegistKey = host.rpRegistKey,
        rpKeyType = host.rpKeyType,
        rpKey = host.rpKey
    )
}
