/*
 * Reads and writes ResX as a JSON object whose keys code, message and data match the property
 * names one to one. The payload adapter comes from the single type argument Moshi hands to the
 * constructor, and the int and string adapters are resolved alongside it. Parsing collects each
 * recognised value into a nullable local. Checks for required fields are deferred until the object
 * ends, so the order of keys in the input does not matter.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Type

/** JSON adapter for ResX<T>. */
class ResXJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<ResX<T>>() {
    init {
        // Exactly one type, the one for T, must be supplied; any other count fails immediately.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of(
        "code",
        "message",
        "data"
    )

    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "code")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "message")
    private val dataAdapter = moshi.adapter<T>(types[0], emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(ResX)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ResX<T> {
        var code: Int? = null
        var message: String? = null
        var data: T? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // Index 0 is code, 1 is message and 2 is data, following the order given to options;
            // unknown keys and their values are skipped.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit null for code or message fails at once rather than falling through
                // to the missing-property check.
                0 -> code = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> message = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("message", "message", reader)
                // data has no null check, so {"code":0,"message":""} yields ResX with null data
                // cast to T.
                2 -> data = dataAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        return ResX(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            message = message ?: throw Util.missingProperty("message", "message", reader),
            data = data as T
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: ResX<T>?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value.code)
        writer.name("message")
        stringAdapter.toJson(writer, value.message)
        writer.name("data")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
