/*
 * Converts Path objects to and from JSON for Moshi. fromJson reads the nine keys in any order into
 * nullable locals. It records which of type, beginT, endT and week appeared in a bit mask. When
 * all four appeared it calls the Path constructor directly; otherwise it passes the mask to a
 * cached synthetic defaults constructor so the absent ones take Path's defaults.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
@OptIn(ExperimentalStdlibApi::class)
class PathJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Path>() {
  /**
   * Key order sets the indexes that selectName returns, so the when branches in fromJson must
   * follow the same order; inserting a key shifts every later index.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "name",
    "mapId",
    "robotId",
    "userId",
    "interests",
    "type",
    "beginT",
    "endT",
    "week",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(
    String::class.java,
    emptySet(),
    "name",
  )

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(
    Int::class.javaPrimitiveType!!,
    emptySet(),
    "mapId",
  )

  private val listOfIntAdapter: JsonAdapter<MutableList<Int>> = moshi.adapter(
    Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
    emptySet(),
    "interests",
  )

  @Volatile
  private var constructorRef: Constructor<Path>? = null

  override fun toString(): String = "GeneratedJsonAdapter(Path)"

  override fun fromJson(reader: JsonReader): Path {
    var name: String? = null
    var mapId: Int? = null
    var robotId: String? = null
    var userId: Int? = null
    var interests: MutableList<Int>? = null
    // Starts at 0 only so the local has a value; when the key is absent, bit 0x20 stays set and
    // the defaults constructor ignores this argument.
    var type: Int? = 0
    var beginT: String? = null
    var endT: String? = null
    var week: String? = null

    // All bits start set, meaning every parameter counts as absent. Bits 0x20, 0x40, 0x80 and
    // 0x100 stand for type, beginT, endT and week (parameter positions 5 to 8) and are cleared as
    // each is read.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }

        // A known key with an explicit null throws here; a key that is absent altogether is only
        // reported by missingProperty after the loop.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "name",
          "name",
          reader,
        )

        1 -> mapId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "mapId",
          "mapId",
          reader,
        )

        2 -> robotId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "robotId",
          "robotId",
          reader,
        )

        3 -> userId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
          "userId",
          "userId",
          reader,
        )

        4 -> interests =
          listOfIntAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "interests",
            "interests",
            reader,
          )

        5 -> {
          type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "type",
            "type",
            reader,
          )
          mask = mask and 0x20.inv()
        }

        6 -> {
          beginT = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "beginT",
            "beginT",
            reader,
          )
          mask = mask and 0x40.inv()
        }

        7 -> {
          endT = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "endT",
            "endT",
            reader,
          )
          mask = mask and 0x80.inv()
        }

        8 -> {
          week = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "week",
            "week",
            reader,
          )
          mask = mask and 0x100.inv()
        }
      }
    }
    reader.endObject()
    // 0xfffffe1f is -1 with exactly bits 5 to 8 cleared. Example: a body with type and week but no
    // beginT or endT leaves mask at 0xfffffedf, so it takes the reflective branch with beginT and
    // endT defaulted.
    if (mask == 0xfffffe1f.toInt()) {
      // All parameters with defaults are non-null, call the constructor directly.
      @Suppress("UNCHECKED_CAST")
      return Path(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        mapId = mapId ?: throw Util.missingProperty("mapId", "mapId", reader),
        robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
        userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
        interests = interests ?: throw Util.missingProperty(
          "interests",
          "interests",
          reader,
        ),
        type = type!!,
        beginT = beginT!!,
        endT = endT!!,
        week = week!!,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor.
      @Suppress("RedundantNullableReturnType")
      val localConstructor: Constructor<Path> = this.constructorRef ?: Path::class.java.getDeclaredConstructor(
        String::class.java,
        Int::class.javaPrimitiveType!!,
        String::class.java,
        Int::class.javaPrimitiveType!!,
        List::class.java,
        Int::class.javaPrimitiveType!!,
        String::class.java,
        String::class.java,
        String::class.java,
        Int::class.javaPrimitiveType!!,
        Util.DEFAULT_CONSTRUCTOR_MARKER,
      ).also { this.constructorRef = it }
      // Arguments follow the constructor's order, then the mask and a null marker. The lookup
      // above lists the nine parameter types plus an Int for the mask; both lists must change if
      // Path's constructor does.
      return localConstructor.newInstance(
        name ?: throw Util.missingProperty("name", "name", reader),
        mapId ?: throw Util.missingProperty("mapId", "mapId", reader),
        robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
        userId ?: throw Util.missingProperty("userId", "userId", reader),
        interests ?: throw Util.missingProperty("interests", "interests", reader),
        type,
        beginT,
        endT,
        week,
        mask,
        /* DefaultConstructorMarker */ null,
      )
    }
  }

  /**
   * Writes all nine keys in a fixed order, defaulted ones included, so reading the output back
   * always takes the direct-constructor path; a null value throws instead of writing JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: Path?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("mapId")
    intAdapter.toJson(writer, value_.mapId)
    writer.name("robotId")
    stringAdapter.toJson(writer, value_.robotId)
    writer.name("userId")
    intAdapter.toJson(writer, value_.userId)
    writer.name("interests")
    listOfIntAdapter.toJson(writer, value_.interests)
    writer.name("type")
    intAdapter.toJson(writer, value_.type)
    writer.name("beginT")
    stringAdapter.toJson(writer, value_.beginT)
    writer.name("endT")
    stringAdapter.toJson(writer, value_.endT)
    writer.name("week")
    stringAdapter.toJson(writer, value_.week)
    writer.endObject()
  }
}
