/*
 * Reads and writes GetDateExpResponse in the same way as the token response adapter. fromJson
 * fills two locals from the keys "Date" and "Now" and builds the object at the end, and toJson
 * writes both keys back in that order.
 */
package app.sysario.pro.auth

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GetDateExpResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GetDateExpResponse>() {
    /**
     * Index 0 is "Date" and index 1 is "Now", and the branches in fromJson depend on this order.
     */
    private val options = JsonReader.Options.of("Date", "Now")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "date")

    override fun toString(): String = "GeneratedJsonAdapter(${"GetDateExpResponse"})"

    override fun fromJson(reader: JsonReader): GetDateExpResponse {
        var date: String? = null
        var now: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> date = nullableStringAdapter.fromJson(reader)
                1 -> now = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // An unmatched key, such as a lowercase "now", lands here; its name and value
                    // are both skipped, which leaves the field null.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return GetDateExpResponse(date = date, now = now)
    }

    override fun toJson(writer: JsonWriter, value: GetDateExpResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Date")
        nullableStringAdapter.toJson(writer, value.date)
        writer.name("Now")
        nullableStringAdapter.toJson(writer, value.now)
        writer.endObject()
    }
}
