/*
 * Converts a JSON object to and from RobotInfo, with nested video handled by a Video adapter.
 * Reading matches keys through the options table into local nullables and skips unknown keys. The
 * object is built once the reader leaves it, and each of the five properties must be present and
 * non-null. Writing emits all five keys in a fixed order.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RobotInfoJsonAdapter(moshi: Moshi) : JsonAdapter<RobotInfo>() {
    /**
     * Option indexes 0 to 4 map to online, robotId, robotType, status and video, matching the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("online", "robotId", "robotType",
        "status", "video")

    /**
     * One Int adapter is shared by online, robotType and status.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "online")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "robotId")
    private val videoAdapter: JsonAdapter<Video> = moshi.adapter(Video::class.java, emptySet(),
        "video")
    /**
     * 31 is the result length: 21 of prefix, 9 of name and 1 closing parenthesis.
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("RobotInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): RobotInfo {
        reader.beginObject()
        var online: Int? = null
        var robotId: String? = null
        var robotType: Int? = null
        var status: Int? = null
        var video: Video? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
            // If a key repeats, the later value replaces the earlier one. A JSON null fails
            // immediately.
            0 -> online = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("online", "online", reader)

            1 -> robotId = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("robotId", "robotId", reader)

            2 -> robotType = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("robotType", "robotType", reader)

            3 -> status = intAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("status", "status", reader)

            4 -> video = videoAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("video", "video", reader)

            -1 -> {
                // Unmatched names and their values, including nested objects, are skipped whole.
                reader.skipName()
                reader.skipValue()
            }
            }
        }
        reader.endObject()
        // Checks run in argument order, so {"robotId":"r1"} reports online, the first missing
        // property.
        return RobotInfo(
                online = online ?: throw Util.missingProperty("online", "online", reader),
                robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
                robotType = robotType ?: throw Util.missingProperty("robotType", "robotType",
                        reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                video = video ?: throw Util.missingProperty("video", "video", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RobotInfo?) {
        // A null value throws rather than writing JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("online")
        intAdapter.toJson(writer, value_.online)
        writer.name("robotId")
        stringAdapter.toJson(writer, value_.robotId)
        writer.name("robotType")
        intAdapter.toJson(writer, value_.robotType)
        writer.name("status")
        intAdapter.toJson(writer, value_.status)
        writer.name("video")
        videoAdapter.toJson(writer, value_.video)
        writer.endObject()
    }
}
