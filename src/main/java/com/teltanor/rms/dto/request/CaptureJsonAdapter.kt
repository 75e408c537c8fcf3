/*
 * Converts Capture to and from a flat JSON object whose keys match its property names. Reading
 * gathers each value into a nullable local and rejects explicit nulls. A bit mask records which
 * defaulted properties appeared. If both were read, the normal constructor runs; otherwise the
 * Kotlin defaults constructor is found by reflection and cached in constructorRef. Writing emits
 * all five keys in declaration order.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CaptureJsonAdapter (
    moshi: Moshi
) : JsonAdapter<Capture>() {
  @Volatile
  private var constructorRef: Constructor<Capture>? = null

  /**
   * The order of this list fixes the indices 0 to 4 matched in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("picture", "robotId", "time",
      "cameraId", "picType")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "picture")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "cameraId")

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Capture").append(')') 
  }

  override fun fromJson(reader: JsonReader): Capture {
    var picture: String? = null
    var robotId: String? = null
    var time: String? = null
    // Starts at 0, not null, so the reflective call can pass it as a primitive int even when the
    // key is absent.
    var cameraId: Int? = 0
    var picType: String? = null
    // All bits start set; bit 3 (cameraId) and bit 4 (picType) follow parameter positions and are
    // cleared when that key is read. A cleared bit tells the defaults constructor to keep the
    // passed value, and a set bit tells it to apply the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          picture = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("picture",
              "picture", reader)
        }
        1 -> {
          robotId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("robotId",
              "robotId", reader)
        }
        2 -> {
          time = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
        }
        3 -> {
          cameraId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameraId",
              "cameraId", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          picType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("picType",
              "picType", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe7 is all bits set except 3 and 4, so both defaulted keys were present. For example,
    // JSON without picType leaves bit 4 set, the mask stays 0xfffffff7, and the else branch runs.
    if (mask0 == 0xffffffe7.toInt()) {
      // All parameters with defaults are present.
      // Check parameters with no default for null and construct the instance
      return Capture(
          picture = picture ?: throw Util.missingProperty("picture", "picture", reader),
          robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
          time = time ?: throw Util.missingProperty("time", "time", reader),
          cameraId = cameraId!!,
          picType = picType!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Capture> = this.constructorRef ?:
          Capture::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          String::class.java, Int::class.javaPrimitiveType, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
        }
      // picType may still be null here; its set bit makes the constructor use jpg instead.
      return localConstructor.newInstance(
          picture ?: throw Util.missingProperty("picture", "picture", reader),
          robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
          time ?: throw Util.missingProperty("time", "time", reader),
          cameraId,
          picType,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Capture?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("picture")
    stringAdapter.toJson(writer, value_.picture)
    writer.name("robotId")
    stringAdapter.toJson(writer, value_.robotId)
    writer.name("time")
    stringAdapter.toJson(writer, value_.time)
    writer.name("cameraId")
    intAdapter.toJson(writer, value_.cameraId)
    writer.name("picType")
    stringAdapter.toJson(writer, value_.picType)
    writer.endObject()
  }
}
