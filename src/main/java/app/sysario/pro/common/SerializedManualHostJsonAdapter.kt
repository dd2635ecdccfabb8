package app.sysario.pro.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * server_mac is the MAC's value, or null for a host with no registered host.
 */
public class SerializedManualHostJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SerializedManualHost>() {
  private val options: JsonReader.Options = JsonReader.Options.of("host", "server_mac")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "serverMac")

  public override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("SerializedManualHost").append(')')
    }

  public override fun fromJson(reader: JsonReader): SerializedManualHost {
    var host: String? = null
    var serverMac: MacAddress? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> host = reader.nextString()
        1 -> serverMac = nullableLongAdapter.fromJson(reader)?.let { MacAddress(it) }
        -1 -> {
          // Unknown name, skip it and its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SerializedManualHost(
        host = host ?: throw Util.missingProperty("host", "host", reader),
        serverMac = serverMac
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SerializedManualHost?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("host").value(value_.host)
    writer.name("server_mac")
    nullableLongAdapter.toJson(writer, value_.serverMac?.value)
    writer.endObject()
  }
}
