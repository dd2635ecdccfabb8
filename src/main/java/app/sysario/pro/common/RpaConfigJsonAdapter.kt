package app.sysario.pro.common

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Every key is optional; unknown keys are skipped.
 */
public class RpaConfigJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RpaConfig>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Username", "AP-Bssid", "AP-Name",
      "RP-KeyType", "RP-Key", "PS5-Mac", "PS5-RegistKey", "PS5-Nickname", "Protocol-Version",
      "Platform-Type", "Host")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "username")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "rpKeyType")

  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("RpaConfig").append(')')
    }

  public override fun fromJson(reader: JsonReader): RpaConfig {
    var username: String? = null
    var apBssid: String? = null
    var apName: String? = null
    var rpKeyType: Int? = null
    var rpKey: String? = null
    var ps5Mac: String? = null
    var ps5RegistKey: String? = null
    var ps5Nickname: String? = null
    var protocolVersion: Int? = null
    var platformType: String? = null
    var host: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> username = nullableStringAdapter.fromJson(reader)
        1 -> apBssid = nullableStringAdapter.fromJson(reader)
        2 -> apName = nullableStringAdapter.fromJson(reader)
        3 -> rpKeyType = nullableIntAdapter.fromJson(reader)
        4 -> rpKey = nullableStringAdapter.fromJson(reader)
        5 -> ps5Mac = nullableStringAdapter.fromJson(reader)
        6 -> ps5RegistKey = nullableStringAdapter.fromJson(reader)
        7 -> ps5Nickname = nullableStringAdapter.fromJson(reader)
        8 -> protocolVersion = nullableIntAdapter.fromJson(reader)
        9 -> platformType = nullableStringAdapter.fromJson(reader)
        10 -> host = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it and its value.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RpaConfig(
        username = username,
        apBssid = apBssid,
        apName = apName,
        rpKeyType = rpKeyType,
        rpKey = rpKey,
        ps5Mac = ps5Mac,
        ps5RegistKey = ps5RegistKey,
        ps5Nickname = ps5Nickname,
        protocolVersion = protocolVersion,
        platformType = platformType,
        host = host
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RpaConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("AP-Bssid")
    nullableStringAdapter.toJson(writer, value_.apBssid)
    writer.name("AP-Name")
    nullableStringAdapter.toJson(writer, value_.apName)
    writer.name("RP-KeyType")
    nullableIntAdapter.toJson(writer, value_.rpKeyType)
    writer.name("RP-Key")
    nullableStringAdapter.toJson(writer, value_.rpKey)
    writer.name("PS5-Mac")
    nullableStringAdapter.toJson(writer, value_.ps5Mac)
    writer.name("PS5-RegistKey")
    nullableStringAdapter.toJson(writer, value_.ps5RegistKey)
    writer.name("PS5-Nickname")
    nullableStringAdapter.toJson(writer, value_.ps5Nickname)
    writer.name("Protocol-Version")
    nullableIntAdapter.toJson(writer, value_.protocolVersion)
    writer.name("Platform-Type")
    nullableStringAdapter.toJson(writer, value_.platformType)
    writer.name("Host")
    nullableStringAdapter.toJson(writer, value_.host)
    writer.endObject()
  }
}
