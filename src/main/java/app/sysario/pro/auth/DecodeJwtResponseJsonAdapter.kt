/*
 * Hand-written Moshi adapter for DecodeJwtResponse, named and constructed the way Moshi looks up
 * adapters for @JsonClass(generateAdapter = true) types. fromJson streams the object into eight
 * local variables and builds the result once at the end; toJson writes the same keys in the same
 * fixed order.
 */
package app.sysario.pro.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DecodeJwtResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DecodeJwtResponse>() {
    /**
     * The position of each key here is the index that selectName returns, so the branches in
     * fromJson must be renumbered if keys are added or reordered.
     */
    private val options = JsonReader.Options.of(
        "error", "NP", "Email", "UserID", "PSN_ID", "Date_exp", "chiaki_url", "Port"
    )

    /**
     * Moshi's built-in String adapter turns a JSON null into null, so a null value and an absent
     * key both leave the field null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")
    /**
     * The boxed Integer type lets port hold null; a value that is not an integer makes the whole
     * parse fail.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "port")

    override fun toString(): String = "GeneratedJsonAdapter(${"DecodeJwtResponse"})"

    @Suppress("CyclomaticComplexMethod")
    override fun fromJson(reader: JsonReader): DecodeJwtResponse {
        var error: String? = null
        var np: String? = null
        var email: String? = null
        var userID: String? = null
        var psnId: String? = null
        var dateExp: String? = null
        var chiakiUrl: String? = null
        var port: Int? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> error = nullableStringAdapter.fromJson(reader)
                1 -> np = nullableStringAdapter.fromJson(reader)
                2 -> email = nullableStringAdapter.fromJson(reader)
                3 -> userID = nullableStringAdapter.fromJson(reader)
                4 -> psnId = nullableStringAdapter.fromJson(reader)
                5 -> dateExp = nullableStringAdapter.fromJson(reader)
                6 -> chiakiUrl = nullableStringAdapter.fromJson(reader)
                7 -> port = nullableIntAdapter.fromJson(reader)
                -1 -> {
                    // unknown key - ignore
                    reader.skipName()
                    // selectName leaves an unmatched name unread, so skipName must consume it
                    // before skipValue discards a value of any type.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return DecodeJwtResponse(
            error = error,
            np = np,
            email = email,
            userID = userID,
            psnId = psnId,
            dateExp = dateExp,
            chiakiUrl = chiakiUrl,
            port = port
        )
    }

    /**
     * Every field is written even when it is null; whether a null pair shows up in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: DecodeJwtResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error"); nullableStringAdapter.toJson(writer, value.error)
        writer.name("NP"); nullableStringAdapter.toJson(writer, value.np)
        writer.name("Email"); nullableStringAdapter.toJson(writer, value.email)
        writer.name("UserID"); nullableStringAdapter.toJson(writer, value.userID)
        writer.name("PSN_ID"); nullableStringAdapter.toJson(writer, value.psnId)
        writer.name("Date_exp"); nullableStringAdapter.toJson(writer, value.dateExp)
        writer.name("chiaki_url"); nullableStringAdapter.toJson(writer, value.chiakiUrl)
        writer.name("Port"); nullableIntAdapter.toJson(writer, value.port)
        writer.endObject()
    }
}
