/*
 * Converts RobotParam<T> to and from a JSON object with the single key robotParam. The value
 * itself goes to an adapter that Moshi resolves for the one type argument in types. Reading loops
 * over the keys, keeps the last robotParam seen and skips all others; writing emits only that key.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class RobotParamJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<RobotParam<T>>() {
    /**
     * This check is declared before the adapter field, so it runs before types[0] is read.
     */
    init {
        require(types.size == 1) {
            buildString {
                append("TypeVariable mismatch: Expecting ")
                append(1)
                append(" type for generic type variables [")
                append("T")
                append("], but received ")
                append(types.size)
            }
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of("robotParam")

    private val tNullableAnyAdapter: JsonAdapter<T> = moshi.adapter(types[0], emptySet(), "robotParam")

    override fun toString(): String = "GeneratedJsonAdapter(" + "RobotParam" + ")"

    override fun fromJson(reader: JsonReader): RobotParam<T> {
        var robotParam: T? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A null value fails immediately, so T never comes back null through this adapter.
                0 -> robotParam = tNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("robotParam",
                        "robotParam", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An object without robotParam, such as {}, fails here with a missing-property error.
        return RobotParam<T>(
                robotParam = robotParam ?: throw Util.missingProperty("robotParam", "robotParam", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RobotParam<T>?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("robotParam")
        tNullableAnyAdapter.toJson(writer, value.robotParam)
        writer.endObject()
    }
}
