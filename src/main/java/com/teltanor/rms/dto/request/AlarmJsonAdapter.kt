/*
 * Converts Alarm to and from a JSON object whose only key is strobelightSwitch. Reading walks
 * every key, matches it against the prepared option list, hands the value to Moshi's Int adapter
 * and skips unknown keys. Writing emits that one key.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AlarmJsonAdapter (
    moshi: Moshi
) : JsonAdapter<Alarm>() {
  /**
   * Position 0 in this list is the case matched in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("strobelightSwitch")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "lightSwitch")

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Alarm").append(')') 
  }

  override fun fromJson(reader: JsonReader): Alarm {
    var lightSwitch: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {

      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here rather than stored.
          lightSwitch = intAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("lightSwitch", "strobelightSwitch", reader)
        }
        -1 -> { 
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key fails only after the whole object has been consumed, because the field has no
    // default.
    return Alarm(
        lightSwitch = lightSwitch ?: throw Util.missingProperty("lightSwitch",
            "strobelightSwitch", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Alarm?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("strobelightSwitch")
    intAdapter.toJson(writer, value_.lightSwitch)
    writer.endObject()
  }
}
