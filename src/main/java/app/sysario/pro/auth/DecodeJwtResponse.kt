/*
 * Describes the JSON object returned when a token is decoded. It has eight optional fields, and
 * each one is mapped to an exact key name.
 */
package app.sysario.pro.auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DecodeJwtResponse(
    @Json(name = "error") val error: String?,
    @Json(name = "NP") val np: String?,
    @Json(name = "Email") val email: String?,
    @Json(name = "UserID") val userID: String?,
    @Json(name = "PSN_ID") val psnId: String?,
    @Json(name = "Date_exp") val dateExp: String?,
    @Json(name = "chiaki_url") val chiakiUrl: String?,
    @Json(name = "Port") val port: Int?
)
