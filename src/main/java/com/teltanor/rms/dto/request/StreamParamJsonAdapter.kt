/*
 * Converts StreamParam to and from a JSON object with the keys robotId and cameraArray, using
 * Moshi-provided adapters for String and String[]. Reading records each known key and skips
 * unknown ones. It then chooses the constructor call by whether cameraArray appeared. Writing
 * always emits both keys, including a default array.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class StreamParamJsonAdapter(moshi: Moshi) : JsonAdapter<StreamParam>() {
    private val options: JsonReader.Options = JsonReader.Options.of("robotId",
            "cameraArray")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "robotId")

    /**
     * Types.arrayOf yields the String[] type, so the JSON array maps to Array<String> rather than
     * to a List.
     */
    private val arrayOfStringAdapter: JsonAdapter<Array<String>> =
            moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "cameraArray")

    override fun toString(): String = "GeneratedJsonAdapter(" + "StreamParam" + ")"

    override fun fromJson(reader: JsonReader): StreamParam {
        var robotId: String? = null
        var cameraArray: Array<String>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> robotId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("robotId", "robotId",
                        reader)
                // An explicit null cameraArray fails here; only a missing key reaches the default.
                1 -> cameraArray = arrayOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cameraArray",
                        "cameraArray", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent cameraArray falls back to the constructor's default
        return if (cameraArray != null) {
            // robotId is required in both branches, so {} fails as a missing property either way.
            StreamParam(
                    robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
                    cameraArray = cameraArray
            )
        } else {
            // For {"robotId":"r1"}, reading takes this branch and yields cameraArray
            // ["0","1","2","3","4"].
            StreamParam(
                    robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader)
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: StreamParam?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("robotId")
        stringAdapter.toJson(writer, value.robotId)
        writer.name("cameraArray")
        // Because the default array is written out too, a round trip reproduces the same content.
        arrayOfStringAdapter.toJson(writer, value.cameraArray)
        writer.endObject()
    }
}
