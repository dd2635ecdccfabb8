/*
 * Runs a strictly sequential six-step setup against one service endpoint and hands the downloaded
 * configuration bytes to the caller. Each step builds a request, sends it with OkHttp's enqueue
 * and, in its response callback, either reports through onError and stops or calls the next step
 * with the JWT, the config URL and importCallback. Steps 1 to 5 parse replies with one shared
 * Moshi adapter, and step 6 fetches the file. startAutoConfigWithJwt reuses a saved JWT, takes the
 * config URL from its payload or from a decode-jwt call, and joins the chain at step 5.
 */
package app.sysario.pro.autoconfig

import android.content.Context
import android.util.Base64
import android.util.Log
import app.sysario.pro.auth.DecodeJwtResponse
import app.sysario.pro.auth.JwtManager
import com.squareup.moshi.Moshi
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Manager for automatic configuration setup
 * Provides the steps:
 * 1. Get Conf Token newUser
 * 2. Token-ConfNewUser
 * 3. Token-CheckAndDeleteExistingIP
 * 4. Token-ConfUserIP
 * 5. Token-CheckDirectConf
 * 6. Download and import configuration
 */
class AutoConfigManager(
    private val onStatusUpdate: (String) -> Unit,
    val onSuccess: () -> Unit,
    private val onError: (String) -> Unit,
    private val context: Context? = null
) {
    /**
     * A single client serves every request in the chain, so all steps share its connection pool
     * and dispatcher.
     */
    private val client = OkHttpClient()
    /**
     * Built without custom adapters. Besides creating the shared adapter below, it is used
     * directly to parse the JWT payload as a Map and to read decode-jwt replies.
     */
    private val moshi = Moshi.Builder().build()
    /**
     * Reused by steps 1 through 5, whose replies are all read as the same response type. Each step
     * reads only the fields it needs from it.
     */
    private val adapter = moshi.adapter(AutoConfigResponse::class.java)
    
    /**
     * Entry point for a login and password. It returns as soon as the step-1 request is queued,
     * and the outcome arrives later only through the callbacks. importCallback receives the raw
     * config bytes at the end of step 6.
     */
    fun startAutoConfig(
        login: String,
        password: String,
        importCallback: (ByteArray) -> Unit
    ) {
        onStatusUpdate("Начало автоматической настройки...")
        
        // Step 1: Get Conf Token newUser
        onStatusUpdate("Шаг 1/6: Получение токена конфигурации...")
        
        // The base endpoint can be overridden with the sysario.service.url system property. If the
        // string does not parse as an HTTP(S) URL, onError fires and nothing is sent. Steps 2 to 5
        // and the decode-jwt call build their URLs the same way, differing only in the method
        // parameter.
        val url = (System.getProperty("sysario.service.url") ?: "https://api.service.example/api.php")
            .toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("method", "get-conf-token")
            ?.addQueryParameter("login", login)
            ?.build() ?: run {
            onError("Неверный URL")
            return
        }
        
        // The password goes in the POST body, so that no URL log records it.
        val request = Request.Builder()
            .url(url)
            .post(FormBody.Builder().add("Password", password).build())
            .build()
        
        // enqueue runs the call on OkHttp's dispatcher. From here on, onStatusUpdate, onError and
        // importCallback are invoked on a background thread, so callers that touch views must post
        // back to the main thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Transport failures such as no connection or a timeout end the chain here, with
                // the exception text as the message.
                onError("Ошибка сети: ${e.message}")
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    // The HTTP status code is not checked in steps 1 to 5; success is judged only
                    // from the JSON status field. A missing body becomes an empty string and is
                    // rejected just below.
                    val responseBody = response.body?.string() ?: ""
                    if (responseBody.isEmpty()) {
                        onError("Пустой ответ от сервера")
                        return
                    }
                    
                    // fromJson returns null for a JSON null and throws on malformed text. A throw
                    // lands in the catch at the end and is reported with its message.
                    val jsonResponse = adapter.fromJson(responseBody)
                    if (jsonResponse == null) {
                        onError("Ошибка парсинга ответа")
                        return
                    }
                    
                    // This step reads statusLower and expects exactly "success", whereas steps 2
                    // to 5 read statusUpper and expect "Success"; both comparisons are
                    // case-sensitive. On failure the server's message is shown, falling back to a
                    // wrong-credentials text.
                    if (jsonResponse.statusLower != "success") {
                        onError(jsonResponse.messageLower ?: "Неверный логин или пароль")
                        return
                    }
                    
                    val token = jsonResponse.jwt ?: run {
                        onError("Ответ не содержит JWT токена")
                        return
                    }
                    
                    // Сохраняем JWT токен, если доступен контекст
                    context?.let {
                        // Saved before the config URL is checked, so the token is kept even if the
                        // chain stops at the next check. With no context, nothing is stored.
                        JwtManager.saveJwt(it, token, login)
                    }
                    
                    val configUrlRaw = jsonResponse.chiakiConfig 
                        ?: run {
                            onError("Ответ не содержит URL конфигурации")
                            return
                        }
                    
                    // Replace extension if needed
                    val configUrl = when {
                        configUrlRaw.endsWith(".ini") -> configUrlRaw.replace(".ini", ".chiaki")
                        configUrlRaw.endsWith(".rpa") -> configUrlRaw.replace(".rpa", ".chiaki")
                        else -> configUrlRaw
                    }
                    
                    // A missing expiry shows as an empty value in the status text and does not
                    // stop the chain.
                    val dateExp = jsonResponse.dateExp ?: ""
                    onStatusUpdate("✓ Токен получен (срок: $dateExp)")
                    
                    // Continue with next step
                    step2ConfNewUser(token, configUrl, importCallback)
                    
                } catch (e: Exception) {
                    // Any exception from parsing, or from the synchronous part of the next step
                    // before its enqueue, ends the chain with its message.
                    onError("Ошибка: ${e.message}")
                }
            }
        })
    }
    
    /**
     * Step 2 sends the JWT as the jwt query parameter. It carries configUrl and importCallback
     * forward unchanged for step 6.
     */
    private fun step2ConfNewUser(
        token: String,
        configUrl: String,
        importCallback: (ByteArray) -> Unit
    ) {
        onStatusUpdate("Шаг 2/6: Настройка пользователя (1/4)...")
        
        val url = (System.getProperty("sysario.service.url") ?: "https://api.service.example/api.php")
            .toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("method", "token-confnewuser")
            ?.addQueryParameter("jwt", token)
            ?.build() ?: run {
            onError("Неверный URL")
            return
        }
        
        // No body is set, so OkHttp sends a GET.
        val request = Request.Builder()
            .url(url)
            .build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Ошибка confnewuser: ${e.message}")
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body?.string() ?: ""
                    // Unlike step 1, an empty body is not rejected first. It is passed straight to
                    // fromJson and handled by the null check or the catch below.
                    val jsonResponse = adapter.fromJson(responseBody)
                    
                    if (jsonResponse == null) {
                        onError("Ошибка парсинга ответа confnewuser")
                        return
                    }
                    
                    // Only an exact "Success" continues; any other value or a missing status stops
                    // the chain.
                    if (jsonResponse.statusUpper != "Success") {
                        onError("confnewuser: ${jsonResponse.messageUpper}")
                        return
                    }
                    
                    onStatusUpdate("✓ Шаг 1/3: ${jsonResponse.messageUpper ?: ""}")
                    
                    // Continue
                    step3CheckAndDeleteIP(token, configUrl, importCallback)
                    
                } catch (e: Exception) {
                    onError("Ошибка: ${e.message}")
                }
            }
        })
    }
    
    /**
     * Step 3 uses the same request and reply shape as step 2 with a different method. Its reply
     * message is not shown, and failure uses a fixed text.
     */
    private fun step3CheckAndDeleteIP(
        token: String,
        configUrl: String,
        importCallback: (ByteArray) -> Unit
    ) {
        onStatusUpdate("Шаг 3/6: Настройка пользователя (2/4)...")
        
        val url = (System.getProperty("sysario.service.url") ?: "https://api.service.example/api.php")
            .toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("method", "token-checkanddeleteexistingip")
            ?.addQueryParameter("jwt", token)
            ?.build() ?: run {
            onError("Неверный URL")
            return
        }
        
        val request = Request.Builder()
            .url(url)
            .build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Ошибка checkanddeleteexistingip: ${e.message}")
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body?.string() ?: ""
                    val jsonResponse = adapter.fromJson(responseBody)
                    
                    if (jsonResponse == null) {
                        onError("Ошибка парсинга ответа checkanddeleteexistingip")
                        return
                    }
                    
                    if (jsonResponse.statusUpper != "Success") {
                        onError("checkanddeleteexistingip: неудача")
                        return
                    }
                    
                    onStatusUpdate("✓ Шаг 2/3: IP проверен")
                    
                    // Continue
                    step4ConfUserIP(token, configUrl, importCallback)
                    
                } catch (e: Exception) {
                    onError("Ошибка: ${e.message}")
                }
            }
        })
    }
    
    /**
     * Step 4: the only data used from a success reply is userIP, which appears in the status text,
     * or is empty if absent.
     */
    private fun step4ConfUserIP(
        token: String,
        configUrl: String,
        importCallback: (ByteArray) -> Unit
    ) {
        onStatusUpdate("Шаг 4/6: Настройка IP (3/4)...")
        
        val url = (System.getProperty("sysario.service.url") ?: "https://api.service.example/api.php")
            .toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("method", "token-confuserip")
            ?.addQueryParameter("jwt", token)
            ?.build() ?: run {
            onError("Неверный URL")
            return
        }
        
        val request = Request.Builder()
            .url(url)
            .build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Ошибка confuserip: ${e.message}")
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body?.string() ?: ""
                    val jsonResponse = adapter.fromJson(responseBody)
                    
                    if (jsonResponse == null) {
                        onError("Ошибка парсинга ответа confuserip")
                        return
                    }
                    
                    if (jsonResponse.statusUpper != "Success") {
                        onError("confuserip: неудача")
                        return
                    }
                    
                    val userIP = jsonResponse.userIP ?: ""
                    onStatusUpdate("✓ Шаг 3/3: IP настроен ($userIP)")
                    
                    // Continue
                    step5CheckDirectConf(token, configUrl, importCallback)
                    
                } catch (e: Exception) {
                    onError("Ошибка: ${e.message}")
                }
            }
        })
    }
    
    /**
     * Step 5 is also the entry of the saved-token path. startAutoConfigWithJwt and
     * getChiakiUrlFromJwt call it directly and skip steps 1 to 4, so it relies only on the token
     * and the config URL.
     */
    private fun step5CheckDirectConf(
        token: String,
        configUrl: String,
        importCallback: (ByteArray) -> Unit
    ) {
        onStatusUpdate("Шаг 5/6: Проверка прямого подключения...")
        
        val url = (System.getProperty("sysario.service.url") ?: "https://api.service.example/api.php")
            .toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("method", "token-checkdirectconf")
            ?.addQueryParameter("jwt", token)
            ?.build() ?: run {
            onError("Неверный URL")
            return
        }
        
        val request = Request.Builder()
            .url(url)
            .build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Ошибка checkdirectconf: ${e.message}")
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body?.string() ?: ""
                    val jsonResponse = adapter.fromJson(responseBody)
                    
                    if (jsonResponse == null) {
                        onError("Ошибка парсинга ответа checkdirectconf")
                        return
                    }
                    
                    // On failure the server message is passed to onError as is. On success it is
                    // echoed before the download starts.
                    if (jsonResponse.statusUpper != "Success") {
                        onError("checkdirectconf: ${jsonResponse.messageUpper}")
                        return
                    }
                    
                    val message = jsonResponse.messageUpper ?: ""
                    onStatusUpdate("✓ Проверка завершена: $message")
                    
                    // Continue with final step (download and import)
                    step6DownloadConfig(configUrl, importCallback)
                    
                } catch (e: Exception) {
                    onError("Ошибка: ${e.message}")
                }
            }
        })
    }
    
    /**
     * Step 6 does not send the JWT. configUrl must already be an absolute HTTP(S) URL, since it is
     * parsed without a base.
     */
    private fun step6DownloadConfig(
        configUrl: String,
        importCallback: (ByteArray) -> Unit
    ) {
        onStatusUpdate("Шаг 6/6: Загрузка и импорт конфигурации...")
        
        val urlObj = configUrl.toHttpUrlOrNull() ?: run {
            onError("Неверный URL конфигурации")
            return
        }
        
        val request = Request.Builder()
            .url(urlObj)
            .build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Ошибка загрузки конфига: ${e.message}")
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    // This is the only step that checks the HTTP status. Any code outside 200 to
                    // 299 stops here, so an error page is never handed to importCallback as config
                    // data.
                    if (!response.isSuccessful) {
                        onError("Ошибка загрузки конфига: HTTP ${response.code}")
                        return
                    }
                    // bytes() reads the whole body into memory. A body of zero bytes is not null,
                    // so it passes the check below and reaches importCallback with size 0.
                    val configData = response.body?.bytes()
                    
                    if (configData == null) {
                        onError("Пустой конфиг")
                        return
                    }
                    
                    onStatusUpdate("✓ Конфигурация загружена (${configData.size} байт)")
                    onStatusUpdate("Импорт настроек...")
                    
                    // Runs on an OkHttp thread. An exception thrown by importCallback is caught
                    // below and reported through onError.
                    importCallback(configData)
                    
                } catch (e: Exception) {
                    onError("Ошибка: ${e.message}")
                }
            }
        })
    }
    
    /**
     * Получает chiaki_url из сохраненного JWT токена (или через API) и запускает настройку
     */
    fun startAutoConfigWithJwt(context: Context, importCallback: (ByteArray) -> Unit) {
        // Uses the context argument, not the constructor one, both for reading the token and for
        // storing the port. Without a saved JWT the flow stops before any network call.
        val jwt = JwtManager.getJwt(context) ?: run {
            onError("JWT токен не найден. Требуется авторизация.")
            return
        }
        
        // Извлекаем chiaki_url из JWT payload (base64 декодирование)
        // JWT формат: header.payload.signature
        val jwtParts = jwt.split(".")
        // A JWT has three dot-separated parts. Any other count, for example a two-part string, is
        // rejected before decoding.
        if (jwtParts.size != 3) {
            onError("Неверный формат JWT токена")
            return
        }
        
        try {
            // The payload segment is base64url text, decoded with Android's Base64 in URL_SAFE
            // mode. Invalid input throws and drops to the catch, which falls back to the
            // server-side decode.
            val payload = String(Base64.decode(jwtParts[1], Base64.URL_SAFE), Charsets.UTF_8)
            // Parsed as a generic Map, so JSON numbers arrive as Double. The three keys are tried
            // in the order chiaki_url, ChiakiConfig, chiakiConfig, and the first string value
            // wins.
            val payloadMap = moshi.adapter(Map::class.java).fromJson(payload)
            val chiakiUrlRaw = (payloadMap?.get("chiaki_url") as? String)
                ?: (payloadMap?.get("ChiakiConfig") as? String)
                ?: (payloadMap?.get("chiakiConfig") as? String)

            // Port may be a number or a string: 443.0 becomes 443, "8080" becomes 8080 and "abc"
            // becomes null. Zero or negative values are dropped, so only a positive port is
            // stored.
            val portFromPayload = when (val p = payloadMap?.get("Port")) {
                is Number -> p.toInt()
                is String -> p.toIntOrNull()
                else -> null
            }?.takeIf { it > 0 }
            if (portFromPayload != null) {
                // The port is stored even when the payload has no URL and the API fallback runs
                // next.
                JwtManager.setHostPort(context, portFromPayload)
            }
            
            // A payload without a URL under any of the three keys goes to the decode-jwt call
            // instead of failing.
            if (chiakiUrlRaw == null) {
                // Если нет в payload, получаем через API
                getChiakiUrlFromJwt(jwt, importCallback)
            } else {
                // Сразу начинаем процесс настройки
                val chiakiUrl = when {
                    chiakiUrlRaw.endsWith(".ini") -> chiakiUrlRaw.replace(".ini", ".chiaki")
                    chiakiUrlRaw.endsWith(".rpa") -> chiakiUrlRaw.replace(".rpa", ".chiaki")
                    else -> chiakiUrlRaw
                }
                onStatusUpdate("Использование сохраненного токена...")
                // Steps 1 to 4 are skipped, and the saved token is reused directly for the
                // direct-connection check and the download.
                step5CheckDirectConf(jwt, chiakiUrl, importCallback)
            }
            
        } catch (e: Exception) {
            // Any exception in decoding, parsing or the synchronous start of step 5 is logged and
            // retried through decode-jwt. A port stored before the throw stays stored.
            Log.e("AutoConfigManager", "Failed to extract config URL from JWT: ${e.message}", e)
            // Пытаемся получить через API
            getChiakiUrlFromJwt(jwt, importCallback)
        }
    }
    
    /**
     * Asks the server to decode the token, sent as the jwt query parameter, and continues at step
     * 5 with the URL it returns. The reply is read with its own DecodeJwtResponse adapter rather
     * than the shared one.
     */
    private fun getChiakiUrlFromJwt(jwt: String, importCallback: (ByteArray) -> Unit) {
        val url = (System.getProperty("sysario.service.url") ?: "https://api.service.example/api.php")
            .toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("method", "decode-jwt")
            ?.addQueryParameter("jwt", jwt)
            ?.build() ?: run {
            onError("Неверный URL")
            return
        }
        
        val request = Request.Builder()
            .url(url)
            .build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Ошибка получения конфигурации: ${e.message}")
            }
            
            override fun onResponse(call: Call, response: Response) {
                try {
                    val responseBody = response.body?.string() ?: ""
                    val jwtAdapter = moshi.adapter(DecodeJwtResponse::class.java)
                    val jsonResponse = jwtAdapter.fromJson(responseBody)
                    
                    // A null reply, a missing URL and an empty URL all end in the same error.
                    val chiakiUrlRaw = jsonResponse?.chiakiUrl
                    if (chiakiUrlRaw != null && chiakiUrlRaw.isNotEmpty()) {
                        // This uses the constructor's context, which may be null, in which case a
                        // port in the reply is ignored. The payload path always has a context.
                        context?.let { ctx ->
                            jsonResponse?.port?.takeIf { it > 0 }?.let { port ->
                                JwtManager.setHostPort(ctx, port)
                            }
                        }
                        // Replace extension if needed
                        val chiakiUrl = when {
                            chiakiUrlRaw.endsWith(".ini") -> chiakiUrlRaw.replace(".ini", ".chiaki")
                            chiakiUrlRaw.endsWith(".rpa") -> chiakiUrlRaw.replace(".rpa", ".chiaki")
                            else -> chiakiUrlRaw
                        }
                        onStatusUpdate("Конфигурация найдена, обновление...")
                        step5CheckDirectConf(jwt, chiakiUrl, importCallback)
                    } else {
                        onError("URL конфигурации не найден в JWT")
                    }
                    
                } catch (e: Exception) {
                    // Parse failures and exceptions from the synchronous start of step 5 are both
                    // reported here as a parsing error.
                    onError("Ошибка парсинга ответа: ${e.message}")
                }
            }
        })
    }
}
