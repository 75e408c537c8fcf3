/*
 * Reads and writes WalkCmd as a JSON object with the string keys lineSpeed and angleSpeed. Both
 * fields go through one string adapter. Reading fills nullable locals in whatever order the keys
 * arrive and builds the command after the object closes. Writing always puts lineSpeed first.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class WalkCmdJsonAdapter(moshi: Moshi) : JsonAdapter<WalkCmd>() {

    /**
     * Each name's position is the index selectName yields for the when branches in fromJson.
     */
    private val options = JsonReader.Options.of("lineSpeed", "angleSpeed")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "lineSpeed")

    override fun toString(): String = buildString(29) { append("GeneratedJsonAdapter(WalkCmd)") }

    override fun fromJson(reader: JsonReader): WalkCmd {
        var lineSpeed: String? = null
        var angleSpeed: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their values. A repeated key
            // keeps its last value.
            when (reader.selectName(options)) {
                // A key that is present with JSON null throws here. An absent key is caught only
                // after the loop.
                0 -> lineSpeed = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("lineSpeed", "lineSpeed", reader)
                1 -> angleSpeed = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("angleSpeed", "angleSpeed", reader)
                else -> reader.skipName().also { reader.skipValue() }
            }
        }
        reader.endObject()

        // Both keys are required, so {"lineSpeed":"0.2"} fails here on angleSpeed.
        return WalkCmd(
            lineSpeed = lineSpeed ?: throw Util.missingProperty("lineSpeed", "lineSpeed", reader),
            angleSpeed = angleSpeed ?: throw Util.missingProperty("angleSpeed", "angleSpeed", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: WalkCmd?) {
        // This adapter refuses null. The nullSafe() wrapper is needed to write it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("lineSpeed")
        stringAdapter.toJson(writer, value.lineSpeed)
        writer.name("angleSpeed")
        stringAdapter.toJson(writer, value.angleSpeed)
        writer.endObject()
    }
}
