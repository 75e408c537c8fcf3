/*
 * Converts SocketRes to and from a flat JSON object with the keys event, robotId and orderType,
 * all three strings. The class is not generic, so the adapter needs only the Moshi instance, and
 * one string adapter is shared by all three fields. No field is required: any field that is
 * missing or null stays null.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.io.IOException

/** JSON adapter for SocketRes */
class SocketResJsonAdapter(moshi: Moshi) : JsonAdapter<SocketRes>() {
    private val options: JsonReader.Options = JsonReader.Options.of(
        "event",
        "robotId",
        "orderType"
    )

    /**
     * Reused for robotId and orderType as well as event.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "event")

    override fun toString(): String = "GeneratedJsonAdapter(SocketRes)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): SocketRes {
        var event: String? = null
        var robotId: String? = null
        var orderType: String? = null

        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // Results are stored without a null check, so {"event":"x"} yields SocketRes("x",
                // null, null).
                0 -> event = stringAdapter.fromJson(reader)
                1 -> robotId = stringAdapter.fromJson(reader)
                2 -> orderType = stringAdapter.fromJson(reader)
            }
        }

        reader.endObject()
        return SocketRes(
            event = event,
            robotId =  robotId,
            orderType =  orderType
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: SocketRes?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are written in the order event, robotId, orderType, matching the indices in
        // options.
        writer.beginObject()
        writer.name("event")
        stringAdapter.toJson(writer, value.event)
        writer.name("robotId")
        stringAdapter.toJson(writer, value.robotId)
        writer.name("orderType")
        stringAdapter.toJson(writer, value.orderType)
        writer.endObject()
    }
}
