/*
 * Converts JSON objects with "id" and "name" string keys to and from Menu. Unknown keys are
 * skipped. Both keys must be present and non-null.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MenuJsonAdapter(moshi: Moshi) : JsonAdapter<Menu>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name")
    /**
     * A single String adapter serves both id and name.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Menu").append(')')
    }

    override fun fromJson(reader: JsonReader): Menu {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            0 -> id = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("id", "id", reader)

            1 -> name = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("name", "name", reader)

            -1 -> {
                // For a key outside options, both the name and its value are consumed so the loop
                // can continue.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // A missing key fails here, after endObject. An explicit null already failed inside the
        // loop.
        return Menu(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Menu?) {
        // Nulls are rejected rather than written; nullable callers need the nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.endObject()
    }
}
