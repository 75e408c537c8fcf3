/*
 * Converts PtzParam to and from a JSON object with robotId and action keys for Moshi; both are
 * required and neither has a default, so fromJson calls the constructor directly with no bit mask.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class PtzParamJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PtzParam>() {
  private val options: JsonReader.Options = JsonReader.Options.of(
    "robotId",
    "action",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java,
    emptySet(),
    "robotId",
  )

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(
    Int::class.javaPrimitiveType!!,
    emptySet(),
    "action",
  )

  override fun toString(): String = "GeneratedJsonAdapter(PtzParam)"

  override fun fromJson(reader: JsonReader): PtzParam {
    var robotId: String? = null
    var action: Int? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are skipped together with their values, so extra fields do not fail
          // parsing.
          reader.skipValue()
        }

        // A present key holding null throws unexpectedNull at once; an absent key throws
        // missingProperty only after the whole object is read.
        0 -> robotId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "robotId",
          "robotId",
          reader,
        )

        1 -> action = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "action",
          "action",
          reader,
        )
      }
    }
    reader.endObject()
    return PtzParam(
      robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
      action = action ?: throw Util.missingProperty("action", "action", reader),
    )
  }

  /**
   * Writes both keys in fixed order; a null value throws, so nullable values need nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: PtzParam?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("robotId")
    stringAdapter.toJson(writer, value_.robotId)
    writer.name("action")
    intAdapter.toJson(writer, value_.action)
    writer.endObject()
  }
}
