/*
 * Data classes that mirror the exported settings JSON, with one JSON key name per property. A
 * registered host keeps its target, access point fields and pairing keys. A manual host points to
 * a registered host by MAC rather than by database row id, so the link still holds after the hosts
 * are re-inserted with new ids in another database.
 */
package app.sysario.pro.common

import app.sysario.pro.lib.Target
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The hosts of an exported settings file (.chiaki JSON).
 */
@JsonClass(generateAdapter = true)
data class SerializedSettings(
    @Json(name = "registered_hosts") val registeredHosts: List<SerializedRegisteredHost>,
    @Json(name = "manual_hosts") val manualHosts: List<SerializedManualHost>
)

@JsonClass(generateAdapter = true)
data class SerializedRegisteredHost(
    @Json(name = "target") val target: Target,
    @Json(name = "ap_ssid") val apSsid: String?,
    @Json(name = "ap_bssid") val apBssid: String?,
    @Json(name = "ap_key") val apKey: String?,
    @Json(name = "ap_name") val apName: String?,
    @Json(name = "server_mac") val serverMac: MacAddress,
    @Json(name = "server_nickname") val serverNickname: String?,
    @Json(name = "rp_regist_key") val rpRegistKey: ByteArray,
    @Json(name = "rp_key_type") val rpKeyType: Int,
    @Json(name = "rp_key") val rpKey: ByteArray
) {
    /**
     * Takes a stored host's fields in declaration order. Exporting uses this; replaceHosts
     * converts the other way with RegisteredHost(it).
     */
    constructor(host: RegisteredHost) : this(
        host.target, host.apSsid, host.apBssid, host.apKey, host.apName,
        host.serverMac, host.serverNickname, host.rpRegistKey, host.rpKeyType, host.rpKey
    )
}

/** serverMac names the registered host this address belongs to, if any. */
@JsonClass(generateAdapter = true)
data class SerializedManualHost(
    @Json(name = "host") val host: String,
    @Json(name = "server_mac") val serverMac: MacAddress?
)
