/*
 * Converts Robots to and from a JSON object whose one known key, "list", holds an array of Robot
 * objects. Each array element is handled by the List<Robot> adapter obtained from Moshi. Unknown
 * keys are skipped while reading, and "list" must be present and not null.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class RobotsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Robots>() {
    private val options = JsonReader.Options.of("list")
    /**
     * The parameterized List<Robot> type makes Moshi supply a list adapter that converts each
     * element with its Robot adapter.
     */
    private val listOfRobotAdapter = moshi.adapter<List<Robot>>(Types.newParameterizedType(List::class.java, Robot::class.java), emptySet(), "robots")

    override fun toString(): String =
        buildString(28) {
            append("GeneratedJsonAdapter(").append("Robots").append(')')
        }

    override fun fromJson(reader: JsonReader): Robots? {
        var robots: List<Robot>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for "list" throws here, while a missing key throws missingProperty
                // after the loop.
                0 -> robots = this.listOfRobotAdapter.fromJson(reader) ?: throw Util.unexpectedNull("robots", "list", reader)
            }
        }
        reader.endObject()
        return Robots(robots ?: throw Util.missingProperty("robots", "list", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Robots?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("list")
            this.listOfRobotAdapter.toJson(writer, value_.robots)
            writer.endObject()
        }
    }
}
