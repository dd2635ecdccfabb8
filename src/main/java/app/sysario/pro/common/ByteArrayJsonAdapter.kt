package app.sysario.pro.common

import android.util.Base64

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Custom Moshi adapter for ByteArray that uses Base64 encoding
 */
class ByteArrayJsonAdapter {
    @ToJson
    fun toJson(byteArray: ByteArray): String {
        // NO_WRAP keeps the string free of line breaks; DEFAULT decoding still accepts them.
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

    @FromJson
    fun fromJson(string: String): ByteArray {
        return Base64.decode(string, Base64.DEFAULT)
    }
}
