/*
 * Converts a JSON object to and from Map through Moshi's streaming reader and writer. Reading
 * walks the object once and matches each key against the options table. Each value goes to the
 * int, string or robot-list adapter and is held in a local nullable. Map is built only after the
 * object closes, so all four keys must appear with non-null values. Writing emits the same four
 * keys in a fixed order through the same adapters.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MapJsonAdapter(moshi: Moshi) : JsonAdapter<Map>() {
    /**
     * selectName returns a key's index here: mapId 0 up to robots 3. These indexes must stay
     * aligned with the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("mapId", "mapName", "mapType",
        "robots")

    /**
     * This one Int adapter reads and writes both mapId and mapType.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "mapId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "mapName")
    private val listOfRobotAdapter: JsonAdapter<List<Robot>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Robot::class.java), emptySet(),
            "robots")
    /**
     * The capacity of 25 is the exact length of the result: 21 characters of prefix, 3 of name and
     * the closing parenthesis.
     */
    override fun toString(): String = buildString(25) {
        append("GeneratedJsonAdapter(").append("Map").append(')')
    }

    override fun fromJson(reader: JsonReader): Map {
        reader.beginObject()
        var mapId: Int? = null
        var mapName: String? = null
        var mapType: Int? = null
        var robots: List<Robot>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            // A repeated key overwrites the earlier value, so the last occurrence wins. An
            // explicit null throws here instead of counting as absent.
            0 -> mapId = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("mapId", "mapId", reader)

            1 -> mapName = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("mapName", "mapName", reader)

            2 -> mapType = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("mapType", "mapType", reader)

            3 -> robots = listOfRobotAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("robots", "robots", reader)

            -1 -> {
                // After a -1 the unknown name is still pending, so both the name and its whole
                // value, nested or not, are skipped.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        return Map(
                mapId = mapId ?: throw Util.missingProperty("mapId", "mapId", reader),
                mapName = mapName ?: throw Util.missingProperty("mapName", "mapName", reader),
                mapType = mapType ?: throw Util.missingProperty("mapType", "mapType", reader),
                robots = robots ?: throw Util.missingProperty("robots", "robots", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Map?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mapId")
        intAdapter.toJson(writer, value_.mapId)
        writer.name("mapName")
        stringAdapter.toJson(writer, value_.mapName)
        writer.name("mapType")
        intAdapter.toJson(writer, value_.mapType)
        writer.name("robots")
        listOfRobotAdapter.toJson(writer, value_.robots)
        writer.endObject()
    }
}
