/*
 * Converts RobotParamChange<T> to and from a JSON object with the keys userId, robotId and param.
 * Moshi supplies one child adapter per property. The single type argument in types is wrapped into
 * RobotParam<T>, so the param adapter knows its inner type. Reading collects each field as it
 * appears and builds the object only after the closing brace. Writing always emits all three keys
 * in a fixed order.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class RobotParamChangeJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<RobotParamChange<T>>() {
    /**
     * This block runs before the property initialisers below, so a wrongly sized types array fails
     * here with this message rather than at types[0].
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

    private val options: JsonReader.Options = JsonReader.Options.of("userId",
            "robotId",
            "param")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "userId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "robotId")

    /**
     * For types = [String], this asks Moshi for an adapter of RobotParam<String>.
     */
    private val robotParamOfTNullableAnyAdapter: JsonAdapter<RobotParam<T>> =
            moshi.adapter(Types.newParameterizedType(RobotParam::class.java, types[0]), emptySet(), "param")

    override fun toString(): String = "GeneratedJsonAdapter(" + "RobotParamChange" + ")"

    override fun fromJson(reader: JsonReader): RobotParamChange<T> {
        var userId: Int? = null
        var robotId: String? = null
        var param: RobotParam<T>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a name not listed; if a key
            // is repeated, its later value overwrites the earlier one.
            when (reader.selectName(options)) {
                // A JSON null for any known key fails at once instead of leaving the field unset.
                0 -> userId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                1 -> robotId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("robotId", "robotId",
                        reader)
                2 -> param = robotParamOfTNullableAnyAdapter.fromJson(reader) ?: throw Util.unexpectedNull("param_",
                        "param", reader)
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields do not break
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any key never seen leaves its local null and fails here as a missing property.
        return RobotParamChange<T>(
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
                param = param ?: throw Util.missingProperty("param_", "param", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RobotParamChange<T>?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId")
        intAdapter.toJson(writer, value.userId)
        writer.name("robotId")
        stringAdapter.toJson(writer, value.robotId)
        writer.name("param")
        robotParamOfTNullableAnyAdapter.toJson(writer, value.param)
        writer.endObject()
    }
}
