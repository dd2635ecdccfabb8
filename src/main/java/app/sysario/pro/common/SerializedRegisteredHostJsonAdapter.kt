/*
 * Converts a registered host to and from its JSON object and back. fromJson reads the fields in
 * any order into local variables, skips names it does not know, and builds the host only after the
 * object is closed, so a missing required field is reported once the whole object has been read.
 * toJson writes every field in a fixed order, using the same names that fromJson reads.
 */
package app.sysario.pro.common

import app.sysario.pro.lib.Target
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * target is written as its number and server_mac as the MAC's value; byte arrays go through the
 * ByteArray adapter registered with the Moshi instance (Base64).
 */
public class SerializedRegisteredHostJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<SerializedRegisteredHost>() {
  /**
   * The position of each name here is the number selectName returns, which the branches in
   * fromJson match on. Reordering or inserting a name means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("target", "ap_ssid", "ap_bssid",
      "ap_key", "ap_name", "server_mac", "server_nickname", "rp_regist_key", "rp_key_type", "rp_key")

  /**
   * One adapter serves all five nullable string fields. A JSON null is read back as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "apSsid")

  private val byteArrayAdapter: JsonAdapter<ByteArray> = moshi.adapter(ByteArray::class.java,
      emptySet(), "rpRegistKey")

  public override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("SerializedRegisteredHost").append(')')
    }

  public override fun fromJson(reader: JsonReader): SerializedRegisteredHost {
    var target: Target? = null
    var apSsid: String? = null
    var apBssid: String? = null
    var apKey: String? = null
    var apName: String? = null
    var serverMac: MacAddress? = null
    var serverNickname: String? = null
    var rpRegistKey: ByteArray? = null
    var rpKeyType: Int? = null
    var rpKey: ByteArray? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Unknown numbers do not fail here: fromValue maps them to PS4_UNKNOWN. For example,
        // 1000100 gives PS5_1, while 42 gives PS4_UNKNOWN.
        0 -> target = Target.fromValue(reader.nextInt())
        1 -> apSsid = nullableStringAdapter.fromJson(reader)
        2 -> apBssid = nullableStringAdapter.fromJson(reader)
        3 -> apKey = nullableStringAdapter.fromJson(reader)
        4 -> apName = nullableStringAdapter.fromJson(reader)
        // The MAC travels as a plain JSON number, matching the value written in toJson.
        5 -> serverMac = MacAddress(reader.nextLong())
        6 -> serverNickname = nullableStringAdapter.fromJson(reader)
        // A key that is present but null fails here as an unexpected null. A key that is absent
        // fails later as a missing property. If a name repeats, the later value overwrites the
        // earlier one.
        7 -> rpRegistKey = byteArrayAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("rpRegistKey", "rp_regist_key", reader)
        // Read with nextInt, so the value must be a JSON number.
        8 -> rpKeyType = reader.nextInt()
        9 -> rpKey = byteArrayAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("rpKey", "rp_key", reader)
        -1 -> {
          // Unknown name, skip it and its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Target, MAC, both keys and the key type are required. The five strings may be absent.
    return SerializedRegisteredHost(
        target = target ?: throw Util.missingProperty("target", "target", reader),
        apSsid = apSsid,
        apBssid = apBssid,
        apKey = apKey,
        apName = apName,
        serverMac = serverMac ?: throw Util.missingProperty("serverMac", "server_mac", reader),
        serverNickname = serverNickname,
        rpRegistKey = rpRegistKey ?: throw Util.missingProperty("rpRegistKey", "rp_regist_key", reader),
        rpKeyType = rpKeyType ?: throw Util.missingProperty("rpKeyType", "rp_key_type", reader),
        rpKey = rpKey ?: throw Util.missingProperty("rpKey", "rp_key", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: SerializedRegisteredHost?) {
    // Null hosts are rejected here. A caller that must write null has to wrap the adapter with
    // nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("target").value(value_.target.value)
    writer.name("ap_ssid")
    // With a writer that does not serialize nulls, a null value is dropped together with its name,
    // and fromJson then leaves that field null.
    nullableStringAdapter.toJson(writer, value_.apSsid)
    writer.name("ap_bssid")
    nullableStringAdapter.toJson(writer, value_.apBssid)
    writer.name("ap_key")
    nullableStringAdapter.toJson(writer, value_.apKey)
    writer.name("ap_name")
    nullableStringAdapter.toJson(writer, value_.apName)
    writer.name("server_mac").value(value_.serverMac.value)
    writer.name("server_nickname")
    nullableStringAdapter.toJson(writer, value_.serverNickname)
    writer.name("rp_regist_key")
    byteArrayAdapter.toJson(writer, value_.rpRegistKey)
    writer.name("rp_key_type").value(value_.rpKeyType)
    writer.name("rp_key")
    byteArrayAdapter.toJson(writer, value_.rpKey)
    writer.endObject()
  }
}
