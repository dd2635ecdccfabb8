/*
 * Converts AutoConfigResponse to and from JSON with Moshi, mapping ten JSON keys onto nullable
 * string properties, including separate lower- and upper-case spellings of status and message.
 * fromJson walks the object once and finds each key's position in the options table. It reads
 * every value through one shared string adapter and discards unknown keys. toJson names the same
 * ten keys in a fixed order and hands each property to that adapter.
 */
package app.sysario.pro.autoconfig

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AutoConfigResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AutoConfigResponse>() {
  /**
   * Each name's index here is the branch number in fromJson, so adding or reordering a key means
   * changing both this table and the when branches. Matching is exact, so "status" and "Status"
   * land in different properties.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message", "ChiakiConfig",
      "Date_exp", "jwt", "Status", "Message", "UserIP", "CDNIP", "Base")

  /**
   * One adapter serves all ten properties because each one is a nullable String.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "statusLower")

  override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("AutoConfigResponse").append(')') }

  /**
   * Every property starts null, so a key missing from the input stays null in the result, and a
   * key that appears twice keeps its last value.
   */
  override fun fromJson(reader: JsonReader): AutoConfigResponse {
    var statusLower: String? = null
    var messageLower: String? = null
    var chiakiConfig: String? = null
    var dateExp: String? = null
    var jwt: String? = null
    var statusUpper: String? = null
    var messageUpper: String? = null
    var userIP: String? = null
    var cDNIP: String? = null
    var base: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns -1 for a name that is not in options; for example, {"Extra":1} takes
      // the -1 branch.
      when (reader.selectName(this.options)) {
        0 -> statusLower = this.nullableStringAdapter.fromJson(reader)
        1 -> messageLower = this.nullableStringAdapter.fromJson(reader)
        2 -> chiakiConfig = this.nullableStringAdapter.fromJson(reader)
        3 -> dateExp = this.nullableStringAdapter.fromJson(reader)
        4 -> jwt = this.nullableStringAdapter.fromJson(reader)
        5 -> statusUpper = this.nullableStringAdapter.fromJson(reader)
        6 -> messageUpper = this.nullableStringAdapter.fromJson(reader)
        7 -> userIP = this.nullableStringAdapter.fromJson(reader)
        8 -> cDNIP = this.nullableStringAdapter.fromJson(reader)
        9 -> base = this.nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Both the unmatched name and its value are consumed, whatever the value's shape, so the
          // next hasNext and selectName start at the following key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace; the reader is left positioned after this object.
    reader.endObject()
    // The local cDNIP feeds the cdnIP constructor parameter.
    return AutoConfigResponse(
        statusLower = statusLower,
        messageLower = messageLower,
        chiakiConfig = chiakiConfig,
        dateExp = dateExp,
        jwt = jwt,
        statusUpper = statusUpper,
        messageUpper = messageUpper,
        userIP = userIP,
        cdnIP = cDNIP,
        base = base
    )
  }

  /**
   * A null value throws instead of writing JSON null; callers that need null output wrap this
   * adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: AutoConfigResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Keys are written with the same spellings as the options table, so output read back by
    // fromJson fills the same properties.
    writer.name("status")
    this.nullableStringAdapter.toJson(writer, value_.statusLower)
    writer.name("message")
    this.nullableStringAdapter.toJson(writer, value_.messageLower)
    writer.name("ChiakiConfig")
    this.nullableStringAdapter.toJson(writer, value_.chiakiConfig)
    writer.name("Date_exp")
    this.nullableStringAdapter.toJson(writer, value_.dateExp)
    writer.name("jwt")
    this.nullableStringAdapter.toJson(writer, value_.jwt)
    writer.name("Status")
    this.nullableStringAdapter.toJson(writer, value_.statusUpper)
    writer.name("Message")
    this.nullableStringAdapter.toJson(writer, value_.messageUpper)
    writer.name("UserIP")
    this.nullableStringAdapter.toJson(writer, value_.userIP)
    writer.name("CDNIP")
    this.nullableStringAdapter.toJson(writer, value_.cdnIP)
    writer.name("Base")
    this.nullableStringAdapter.toJson(writer, value_.base)
    writer.endObject()
  }
}
