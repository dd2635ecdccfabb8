/*
 * Rebinds the user's IP by chaining three GET requests to one service endpoint, each carrying the
 * stored JWT and a different method query parameter. rebindIp reads the JWT and reports progress,
 * then starts step 1. Step 2 starts only from step 1's response callback, and step 3 only from
 * step 2's, and each goes ahead only when the body parses with Status "Success". onSuccess runs
 * only after step 3, and the first failed step calls onError and ends the chain. All responses
 * arrive through OkHttp's enqueue, so both callbacks run on OkHttp's background threads rather
 * than the caller's.
 */
package app.sysario.pro.autoconfig

import android.content.Context

import app.sysario.pro.auth.JwtManager

import com.squareup.moshi.Moshi

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Without a context no JWT can be read, so rebindIp fails at once; onStatusUpdate is optional and
 * only receives the starting message.
 */
class IpRebindManager(
    private val onStatusUpdate: ((String) -> Unit)? = null,
    private val context: Context? = null
) {
    /**
     * One client and one adapter are shared by all three steps, and every step's body is parsed as
     * IpRebindResponse.
     */
    private val client = OkHttpClient()
    private val moshi = Moshi.Builder().build()
    private val adapter = moshi.adapter(IpRebindResponse::class.java)
    
    /**
     * Returns immediately; the outcome is delivered later through onSuccess or onError.
     */
    fun rebindIp(onSuccess: () -> Unit, onError: (String) -> Unit) {
        // Both a null context and a missing stored token reach the error branch below.
        val jwt = context?.let { JwtManager.getJwt(it) }
        if (jwt == null) {
            onError("JWT токен не найден")
            return
        }
        
        onStatusUpdate?.invoke("Перепривязка IP адреса...")
        step1ConfNewUser(jwt, onSuccess, onError)
    }
    
    private fun step1ConfNewUser(jwt: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        // The base URL comes from the system property sysario.service.url, with a fallback
        // default. An unparseable property gives a null url, for example a result like
        // ...api.php?method=token-confnewuser&jwt=<token> is never built.
        val url = (System.getProperty("sysario.service.url") ?: "https://service.example/api.php").toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("method", "token-confnewuser")
            ?.addQueryParameter("jwt", jwt)
            ?.build()
        
        if (url == null) {
            onError("Неверный URL")
            return
        }
        
        val request = Request.Builder().url(url).build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Ошибка confnewuser: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A missing body becomes "", which is not valid JSON, so parsing it throws and
                    // the catch below reports it. The HTTP status code is never checked; only the
                    // body decides.
                    val body = response.body?.string() ?: ""
                    // fromJson returns null only for a literal JSON null body.
                    val jsonResponse = adapter.fromJson(body)
                    
                    if (jsonResponse == null) {
                        onError("Ошибка парсинга ответа confnewuser")
                        return
                    }
                    
                    // The comparison is exact, so "success" or a missing Status counts as failure.
                    if (jsonResponse.statusUpper != "Success") {
                        // Only this step passes the server's Message to onError; steps 2 and 3
                        // send fixed text.
                        onError("confnewuser: ${jsonResponse.messageUpper}")
                        return
                    }
                    
                    // This call is inside the try, so an exception thrown while setting up step 2
                    // is also reported through onError.
                    step2CheckAndDeleteIP(jwt, onSuccess, onError)
                    
                } catch (e: Exception) {
                    onError("Ошибка: ${e.message}")
                }
            }
        })
    }
    
    /**
     * Second step, built like step 1 except for the method value; it runs only after step 1
     * succeeded.
     */
    private fun step2CheckAndDeleteIP(jwt: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val url = (System.getProperty("sysario.service.url") ?: "https://service.example/api.php").toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("method", "token-checkanddeleteexistingip")
            ?.addQueryParameter("jwt", jwt)
            ?.build()
        
        if (url == null) {
            onError("Неверный URL")
            return
        }
        
        val request = Request.Builder().url(url).build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Ошибка checkanddeleteexistingip: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: ""
                    val jsonResponse = adapter.fromJson(body)
                    
                    if (jsonResponse == null) {
                        onError("Ошибка парсинга ответа checkanddeleteexistingip")
                        return
                    }
                    
                    if (jsonResponse.statusUpper != "Success") {
                        onError("checkanddeleteexistingip: неудача")
                        return
                    }
                    
                    step3ConfUserIP(jwt, onSuccess, onError)
                    
                } catch (e: Exception) {
                    onError("Ошибка: ${e.message}")
                }
            }
        })
    }
    
    /**
     * Last step; its success is the only path to onSuccess.
     */
    private fun step3ConfUserIP(jwt: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val url = (System.getProperty("sysario.service.url") ?: "https://service.example/api.php").toHttpUrlOrNull()?.newBuilder()
            ?.addQueryParameter("method", "token-confuserip")
            ?.addQueryParameter("jwt", jwt)
            ?.build()
        
        if (url == null) {
            onError("Неверный URL")
            return
        }
        
        val request = Request.Builder().url(url).build()
        
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                onError("Ошибка confuserip: ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    val body = response.body?.string() ?: ""
                    val jsonResponse = adapter.fromJson(body)
                    
                    if (jsonResponse == null) {
                        onError("Ошибка парсинга ответа confuserip")
                        return
                    }
                    
                    if (jsonResponse.statusUpper != "Success") {
                        onError("confuserip: неудача")
                        return
                    }
                    
                    // Because onSuccess runs inside the try, an exception it throws is caught and
                    // passed to onError after onSuccess has already been called.
                    onSuccess()
                    
                } catch (e: Exception) {
                    onError("Ошибка: ${e.message}")
                }
            }
        })
    }
}
