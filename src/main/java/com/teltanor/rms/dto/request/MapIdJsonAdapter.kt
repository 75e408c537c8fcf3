/*
 * Reads and writes MapId as a JSON object with one integer field, mapId. fromJson walks the
 * object, passes the mapId value to Moshi's primitive Int adapter, skips any other key, and builds
 * MapId once the object ends; toJson writes only that one field.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MapIdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MapId>() {
    private val options: JsonReader.Options = JsonReader.Options.of("mapId")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
        "mapId")

    override fun fromJson(reader: JsonReader): MapId {
        var mapId: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null, as in {"mapId":null}, throws here at once.
                    mapId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapId", "mapId",
                        reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The whole value of an unknown key is skipped, including a nested object or
                    // array.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If mapId never appears, as in {"other":1}, the local stays null and a missing-property
        // error is thrown.
        return MapId(
            mapId = mapId ?: throw Util.missingProperty("mapId", "mapId", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MapId?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mapId")
        intAdapter.toJson(writer, value_.mapId)
        writer.endObject()
    }

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("MapId").append(')')
    }
}
