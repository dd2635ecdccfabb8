/*
 * Moshi model for a JSON object with an optional avatarUrl string.
 */
package app.sysario.pro.auth

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PsnAvatarResponse(@Json(name = "avatarUrl") val avatarUrl: String?)
