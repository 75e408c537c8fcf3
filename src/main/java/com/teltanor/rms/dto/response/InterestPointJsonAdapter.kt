/*
 * Converts InterestPoint to and from JSON, with the id read from "interestPointId" and the other
 * four fields read under their own names. While reading, a bit mask records which defaulted fields
 * appeared. If all four appeared, the constructor is called directly. Otherwise the synthetic
 * defaults constructor is found by reflection, cached, and given the mask so that absent fields
 * take their declared defaults. Writing always emits all five keys.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class InterestPointJsonAdapter(moshi: Moshi) : JsonAdapter<InterestPoint>() {
  private val options: JsonReader.Options = JsonReader.Options.of("interestPointId", "mapId",
      "angle", "coordinate", "name")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "coordinate")

  /**
   * Filled in on the first read that lacks a defaulted field. Volatile lets other threads see the
   * cached constructor, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<InterestPoint>? = null

  override fun toString(): String = "GeneratedJsonAdapter(InterestPoint)"

  override fun fromJson(reader: JsonReader): InterestPoint {
    var id: Int? = null
    // These start at 0 only so they are non-null. When a key is absent its mask bit stays set, and
    // the synthetic constructor substitutes the declared default.
    var mapId: Int? = 0
    var angle: Int? = 0
    var coordinate: String? = null
    var name: String? = null
    // A set bit n means parameter n was absent. Bits 1 to 4 map to mapId, angle, coordinate and
    // name, and bit 0, for id, is never cleared because id has no default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "interestPointId",
            reader)
        1 -> {
          mapId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapId", "mapId",
              reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          angle = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("angle", "angle",
              reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          coordinate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("coordinate",
              "coordinate", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        -1 -> { // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared, so it matches only when all four defaulted keys
    // were read. For example, if only name is missing the mask is 0xfffffff1, which takes the
    // reflective path.
    return if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      InterestPoint(
          id = id ?: throw Util.missingProperty("id", "interestPointId", reader),
          mapId = mapId as Int,
          angle = angle as Int,
          coordinate = coordinate as String,
          name = name as String
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<InterestPoint> = this.constructorRef ?:
          InterestPoint::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
              Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // Arguments follow the declared parameter order, then the mask, then null for the trailing
      // marker parameter.
      localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "interestPointId", reader),
          mapId,
          angle,
          coordinate,
          name,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: InterestPoint?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("interestPointId")
    intAdapter.toJson(writer, value_.id)
    writer.name("mapId")
    intAdapter.toJson(writer, value_.mapId)
    writer.name("angle")
    intAdapter.toJson(writer, value_.angle)
    writer.name("coordinate")
    stringAdapter.toJson(writer, value_.coordinate)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
