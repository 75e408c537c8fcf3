/*
 * Converts LifterControl to and from a JSON object with Moshi. fromJson reads action, robotId and
 * userId into nullable locals, skipping unknown keys and failing immediately on an explicit JSON
 * null. Once the object closes, a key that never appeared raises missingProperty, checked in field
 * order. There is no default-value path, because every field is required. toJson always writes the
 * three keys in the same order and rejects a null value instead of writing JSON null.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LifterControlJsonAdapter(
        moshi: Moshi
) : JsonAdapter<LifterControl>() {
    private val options: JsonReader.Options = JsonReader.Options.of("action", "robotId",
            "userId")

    /**
     * action and userId are both Ints, so this one adapter serves both keys.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "action")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "robotId")

    override fun toString(): String = "GeneratedJsonAdapter(LifterControl)"

    override fun fromJson(reader: JsonReader): LifterControl {
        var action: Int? = null
        var robotId: String? = null
        var userId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Any int is accepted for action; values outside 0 to 2 are not rejected here.
                0 -> action = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
                        "action", reader)
                1 -> robotId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("robotId", "robotId", reader)
                2 -> userId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "userId", reader)
            }
        }
        reader.endObject()
        // With action and robotId both missing, the error names action, since checks run in
        // argument order.
        return LifterControl(
                action = action ?: throw Util.missingProperty("action", "action", reader),
                robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: LifterControl?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("action")
        intAdapter.toJson(writer, value_.action)
        writer.name("robotId")
        stringAdapter.toJson(writer, value_.robotId)
        writer.name("userId")
        intAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }
}
