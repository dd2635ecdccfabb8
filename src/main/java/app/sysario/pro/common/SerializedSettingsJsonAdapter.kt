/*
 * Converts SerializedSettings to and from a JSON object with the keys registered_hosts and
 * manual_hosts. Each list goes through a Moshi list adapter built once from the supplied Moshi.
 * Reading collects both lists, skips unknown keys, and fails if either list is null or absent.
 * Writing emits both keys in a fixed order.
 */
package app.sysario.pro.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class SerializedSettingsJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SerializedSettings>() {
  /**
   * The order here sets the indexes selectName returns (0 for registered_hosts, 1 for
   * manual_hosts), which the when branches in fromJson depend on.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("registered_hosts",
      "manual_hosts")

  private val listOfSerializedRegisteredHostAdapter:
      JsonAdapter<List<SerializedRegisteredHost>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SerializedRegisteredHost::class.java),
      emptySet(), "registeredHosts")

  private val listOfSerializedManualHostAdapter: JsonAdapter<List<SerializedManualHost>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, SerializedManualHost::class.java),
      emptySet(), "manualHosts")

  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("SerializedSettings").append(')')
    }

  public override fun fromJson(reader: JsonReader): SerializedSettings {
    var registeredHosts: List<SerializedRegisteredHost>? = null
    var manualHosts: List<SerializedManualHost>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key is read again and overwrites the earlier list.
      when (reader.selectName(options)) {
        // An explicit JSON null fails here at once, while a missing key only fails after the
        // object ends.
        0 -> registeredHosts = listOfSerializedRegisteredHostAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("registeredHosts", "registered_hosts", reader)
        1 -> manualHosts = listOfSerializedManualHostAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("manualHosts", "manual_hosts", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both lists are required, so an object lacking either key throws instead of defaulting to
    // empty.
    return SerializedSettings(
        registeredHosts = registeredHosts ?: throw Util.missingProperty("registeredHosts",
            "registered_hosts", reader),
        manualHosts = manualHosts ?: throw Util.missingProperty("manualHosts", "manual_hosts",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SerializedSettings?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("registered_hosts")
    listOfSerializedRegisteredHostAdapter.toJson(writer, value_.registeredHosts)
    writer.name("manual_hosts")
    listOfSerializedManualHostAdapter.toJson(writer, value_.manualHosts)
    writer.endObject()
  }
}
