/*
 * Converts `Req` to and from JSON with Moshi. `param` goes through an adapter resolved for the
 * single type argument, and the three string fields share one string adapter. Reading fills locals
 * by field index and records in a bitmask which defaulted fields appeared. It then builds `Req`
 * through the primary constructor when both `token` and `protocolVersion` were read, or through
 * the defaults constructor otherwise. Writing emits all four fields in a fixed order.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

/**
 * [types] must hold exactly one type argument, the one for T.
 */
class ReqJsonAdapter<T>(moshi: Moshi, types: Array<Type>) :
  JsonAdapter<Req<T>>() {
  init {
    require(types.size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
    }
  }

  /**
   * Order matters: `selectName` returns these indexes, which the `when` in `fromJson` matches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("param", "event", "token",
      "protocolVersion")

  private val tNullableAnyAdapter: JsonAdapter<T> = moshi.adapter<T>(types[0],
      emptySet(), "param")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "event")

  @Volatile
  private var constructorRef: Constructor<Req<T>>? = null

  override fun toString(): String = buildString(25) {
    append("GeneratedJsonAdapter(").append("Req").append(')')
  }

  @Suppress("MemberVisibilityCanBePrivate")
  override fun fromJson(reader: JsonReader): Req<T> {
    var param: T? = null
    var event: String? = null
    var token: String? = null
    var protocolVersion: String? = null
    // All bits set at first; bits 2 and 3 (token, protocolVersion) are cleared when those fields
    // are read, and a set bit tells the constructor to use the default.
    var `mask$0`: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for `param` is rejected even if `T` itself is nullable.
        0 -> param = tNullableAnyAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("param_", "param", reader)

        1 -> event = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("event", "event", reader)

        2 -> {
          token = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("token", "token", reader)
          `mask$0` = `mask$0` and 0x00000004.inv()
        }
        3 -> {
          protocolVersion = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("protocolVersion", "protocolVersion", reader)
          `mask$0` = `mask$0` and 0x00000008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 means bits 2 and 3 were both cleared, so both strings were read and the `!!`
    // cannot throw. If only token appeared, the mask is 0xfffffffb and the else branch runs.
    if (`mask$0` == 0xfffffff3.toInt()) {
      return Req<T>(
        param = param ?: throw Util.missingProperty("param_", "param", reader),
        event = event ?: throw Util.missingProperty("event", "event", reader),
        token = token!!,
        protocolVersion = protocolVersion!!
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Req<T>> = this.constructorRef ?:
          (Req::class.java.getDeclaredConstructor(Object::class.java, String::class.java,
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER) as Constructor<Req<T>>).also { this.constructorRef = it }
      // `param` and `event` have no defaults, so their absence throws on either path; the trailing
      // null fills the marker parameter.
      return localConstructor.newInstance(
        param ?: throw Util.missingProperty("param_", "param", reader),
        event ?: throw Util.missingProperty("event", "event", reader),
        token,
        protocolVersion,
        `mask$0`,
        null
      )
    }
  }

  @Suppress("MemberVisibilityCanBePrivate")
  override fun toJson(writer: JsonWriter, `value_`: Req<T>?): Unit {
    // Writing null throws; wrap the adapter with `nullSafe()` to allow it.
    if (`value_` == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }

    writer.beginObject()
    writer.name("param")
    tNullableAnyAdapter.toJson(writer, `value_`.param)
    writer.name("event")
    stringAdapter.toJson(writer, `value_`.event)
    writer.name("token")
    stringAdapter.toJson(writer, `value_`.token)
    writer.name("protocolVersion")
    stringAdapter.toJson(writer, `value_`.protocolVersion)
    writer.endObject()
  }
}
