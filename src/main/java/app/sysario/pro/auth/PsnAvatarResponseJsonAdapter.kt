/*
 * Moshi adapter that converts PsnAvatarResponse to and from a JSON object with one avatarUrl key.
 * When reading, it matches each name against a prebuilt options table, skips unknown keys, and
 * leaves avatarUrl null if the key is missing. When writing, it always emits the key, even when
 * the value is null.
 */
package app.sysario.pro.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PsnAvatarResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PsnAvatarResponse>() {
    /**
     * selectName returns 0 for avatarUrl and -1 for any other name.
     */
    private val options = JsonReader.Options.of("avatarUrl")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "avatarUrl")

    override fun fromJson(reader: JsonReader): PsnAvatarResponse {
        var avatarUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null value or a repeated key is accepted; the last value read is kept.
                0 -> avatarUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return PsnAvatarResponse(
            avatarUrl = avatarUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: PsnAvatarResponse?) {
        if (value_ == null) {
            // A null top-level value is rejected here; wrapping the adapter with nullSafe handles
            // it before this method runs.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("avatarUrl")
        nullableStringAdapter.toJson(writer, value_.avatarUrl)
        writer.endObject()
    }

    /**
     * The capacity 39 is the exact length of the result: 21 characters for the prefix, 17 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PsnAvatarResponse").append(')')
    }
}
