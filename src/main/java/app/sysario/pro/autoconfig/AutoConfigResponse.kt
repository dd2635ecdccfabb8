package app.sysario.pro.autoconfig

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Модель ответа сервера автоматической настройки
 */
@JsonClass(generateAdapter = true)
data class AutoConfigResponse(
    // Статус операции (lowercase)
    @Json(name = "status") val statusLower: String?,

    // Сообщение (lowercase)
    @Json(name = "message") val messageLower: String?,

    // Конфигурация для Chiaki
    @Json(name = "ChiakiConfig") val chiakiConfig: String?,

    // Дата окончания срока действия
    @Json(name = "Date_exp") val dateExp: String?,

    // JWT токен
    @Json(name = "jwt") val jwt: String?,

    // Статус операции (Uppercase)
    @Json(name = "Status") val statusUpper: String?,

    // Сообщение (Uppercase)
    @Json(name = "Message") val messageUpper: String?,

    // IP адрес пользователя
    @Json(name = "UserIP") val userIP: String?,

    // IP адрес CDN
    @Json(name = "CDNIP") val cdnIP: String?,

    // Базовое значение
    @Json(name = "Base") val base: String?
)
