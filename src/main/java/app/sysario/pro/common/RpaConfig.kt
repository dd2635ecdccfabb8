/*
 * Moshi model for a JSON object whose capitalized or hyphenated keys map onto Kotlin properties
 * through @Json names.
 */
package app.sysario.pro.common

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Each field is nullable with no default, so a key missing from the JSON parses as null rather
 * than failing.
 */
@JsonClass(generateAdapter = true)
data class RpaConfig(
    @Json(name = "Username") val username: String?,
    @Json(name = "AP-Bssid") val apBssid: String?,
    @Json(name = "AP-Name") val apName: String?,
    @Json(name = "RP-KeyType") val rpKeyType: Int?,
    @Json(name = "RP-Key") val rpKey: String?,
    @Json(name = "PS5-Mac") val ps5Mac: String?,
    @Json(name = "PS5-RegistKey") val ps5RegistKey: String?,
    @Json(name = "PS5-Nickname") val ps5Nickname: String?,
    @Json(name = "Protocol-Version") val protocolVersion: Int?,
    @Json(name = "Platform-Type") val platformType: String?,
    @Json(name = "Host") val host: String?,
)
