/*
 * Converts Res objects to and from JSON objects with the keys statusCode, statusInfo and param,
 * the last holding the generic payload. Moshi supplies the single type argument for T, and
 * dataAdapter is built from it once at construction. fromJson walks the object's members and
 * dispatches each one, by its index in options, to the matching field adapter. It builds Res only
 * after the closing brace. toJson writes the three keys back in a fixed order.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Type

/** JSON adapter for Res<T>. */
class ResJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<Res<T>>() {
    init {
        // Res has one type parameter, so anything other than exactly one resolved type is a
        // construction error.
        require(types.size == 1) {
            "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received ${types.size}"
        }
    }

    private val options: JsonReader.Options = JsonReader.Options.of(
        "statusCode",
        "statusInfo",
        "param"
    )

    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "statusCode")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "statusInfo")
    private val dataAdapter = moshi.adapter<T>(types[0], emptySet(), "data")

    override fun toString(): String = "GeneratedJsonAdapter(Res)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Res<T> {
        var statusCode: Int? = null
        var statusInfo: String? = null
        var data: T? = null

        reader.beginObject()

        while (reader.hasNext()) {
            // For {"statusCode":200,"statusInfo":"ok","param":{},"x":1} selectName returns 0, 1,
            // 2, then -1 for x; a key seen twice keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> statusCode = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusCode", "statusCode", reader)
                1 -> statusInfo = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statusInfo", "statusInfo", reader)
                // A null or absent param is accepted and data stays null, unlike the other two
                // fields.
                2 -> data = dataAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        // Missing statusCode or statusInfo throws here, after the whole object has been consumed.
        return Res(
            statusCode = statusCode ?: throw Util.missingProperty("statusCode", "statusCode", reader),
            statusInfo = statusInfo ?: throw Util.missingProperty("statusInfo", "statusInfo", reader),
            data = data as T
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: Res<T>?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("statusCode")
        intAdapter.toJson(writer, value.statusCode)
        writer.name("statusInfo")
        stringAdapter.toJson(writer, value.statusInfo)
        writer.name("param")
        dataAdapter.toJson(writer, value.data)
        writer.endObject()
    }
}
