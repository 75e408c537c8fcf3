/*
 * Converts RobotId to and from a JSON object holding one required robotId string for Moshi.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class RobotIdJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RobotId>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
    "robotId",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java,
    emptySet(),
    "robotId",
  )

  override fun toString(): String = "GeneratedJsonAdapter(RobotId)"

  override fun fromJson(reader: JsonReader): RobotId {
    var robotId: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values are skipped, so extra fields are ignored.
          reader.skipValue()
        }

        0 -> robotId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "robotId",
          "robotId",
          reader,
        )
      }
    }
    reader.endObject()
    // An object without robotId, such as {}, throws missingProperty here rather than returning a
    // RobotId.
    return RobotId(
      robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
    )
  }

  /**
   * Emits exactly one key, robotId; a null value throws instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: RobotId?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("robotId")
    stringAdapter.toJson(writer, value_.robotId)
    writer.endObject()
  }
}
