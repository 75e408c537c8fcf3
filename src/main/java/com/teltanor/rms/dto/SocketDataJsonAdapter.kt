/*
 * Reads and writes SocketData as a JSON object whose only recognised key, param, holds the payload
 * of type T. The payload adapter is resolved once from the single type argument Moshi passes in.
 * Every other key is skipped.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Type

/** JSON adapter for SocketData<T>. */
class SocketDataJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<SocketData<T>>() {
    init {
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of(
        "param"
    )

    private val dataAdapter = moshi.adapter<T>(types[0], emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(SocketData)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SocketData<T> {
        var data: T? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // Unlike the Res adapters, a JSON null for param is rejected at once; error
                // messages name the property data_ and the JSON key param.
                0 -> data = dataAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("data_", "param", reader)
            }
        }

        reader.endObject()
        // An object without param, such as {}, fails here instead of producing SocketData with
        // null data.
        return SocketData(
            data = data ?: throw Util.missingProperty("data_", "param", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SocketData<T>?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("param")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
