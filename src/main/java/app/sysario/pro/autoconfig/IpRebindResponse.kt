/*
 * Holds the IP rebind service reply; any field is null when its key is absent.
 */
package app.sysario.pro.autoconfig

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IpRebindResponse(
    @Json(name = "Status") val statusUpper: String?,
    @Json(name = "Message") val messageUpper: String?,
    @Json(name = "UserIP") val userIP: String?
)
