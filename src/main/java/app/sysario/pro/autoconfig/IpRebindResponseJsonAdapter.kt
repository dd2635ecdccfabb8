/*
 * Reads and writes IpRebindResponse as JSON with Moshi, matching the keys Status, Message and
 * UserIP by their position in an options table. Each value is read through one shared nullable
 * string adapter. Absent keys leave their property null, and unknown keys are skipped along with
 * their values. toJson names the three keys in the same order and spellings, so its output reads
 * back into equal values.
 */
package app.sysario.pro.autoconfig

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class IpRebindResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<IpRebindResponse>() {
  /**
   * Positions 0, 1 and 2 must match the when branches in fromJson. Matching is exact, so a
   * lower-case "status" takes the -1 branch and is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Status", "Message", "UserIP")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "statusUpper")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("IpRebindResponse").append(')') }

  override fun fromJson(reader: JsonReader): IpRebindResponse {
    var statusUpper: String? = null
    var messageUpper: String? = null
    var userIP: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> statusUpper = this.nullableStringAdapter.fromJson(reader)
        1 -> messageUpper = this.nullableStringAdapter.fromJson(reader)
        2 -> userIP = this.nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Discards the unmatched name and its whole value, so reading stays aligned on the next
          // key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return IpRebindResponse(
        statusUpper = statusUpper,
        messageUpper = messageUpper,
        userIP = userIP
    )
  }

  override fun toJson(writer: JsonWriter, value_: IpRebindResponse?) {
    // A null value throws rather than writing JSON null; wrap this adapter with nullSafe() to
    // allow null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Status")
    this.nullableStringAdapter.toJson(writer, value_.statusUpper)
    writer.name("Message")
    this.nullableStringAdapter.toJson(writer, value_.messageUpper)
    writer.name("UserIP")
    this.nullableStringAdapter.toJson(writer, value_.userIP)
    writer.endObject()
  }
}
