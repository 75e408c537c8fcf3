/*
 * Converts ForceStop to and from a JSON object with Moshi. fromJson reads each known key into a
 * nullable local through a string or int adapter and skips unknown keys. Only after the object
 * closes does it build ForceStop, failing if any of the three keys never appeared. All fields are
 * required, so no reflective constructor path is needed. toJson writes the three keys in a fixed
 * order and refuses a null value.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ForceStopJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ForceStop>() {
    /**
     * Indices 0 to 2 from selectName map to button, robotId and userId in the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("button", "robotId", "userId")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "button")

    /**
     * Adapter for the primitive int type, used for userId.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
            emptySet(), "userId")

    override fun toString(): String = "GeneratedJsonAdapter(ForceStop)"

    override fun fromJson(reader: JsonReader): ForceStop {
        var button: String? = null
        var robotId: String? = null
        var userId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A key given twice is read twice, and the last value wins.
                0 -> button = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("button",
                        "button", reader)
                1 -> robotId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("robotId", "robotId", reader)
                2 -> userId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                        "userId", reader)
            }
        }
        reader.endObject()
        // Missing keys are reported in field order: with both button and userId absent, the error
        // names button.
        return ForceStop(
                button = button ?: throw Util.missingProperty("button", "button", reader),
                robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ForceStop?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("button")
        stringAdapter.toJson(writer, value_.button)
        writer.name("robotId")
        stringAdapter.toJson(writer, value_.robotId)
        writer.name("userId")
        intAdapter.toJson(writer, value_.userId)
        writer.endObject()
    }
}
