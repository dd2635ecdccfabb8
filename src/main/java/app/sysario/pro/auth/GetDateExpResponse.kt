/*
 * Holds the two optional strings read from the "Date" and "Now" JSON keys.
 */
package app.sysario.pro.auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class GetDateExpResponse(
    @Json(name = "Date") val date: String?,
    @Json(name = "Now") val now: String?
)
