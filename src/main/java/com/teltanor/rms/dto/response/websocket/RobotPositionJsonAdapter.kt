/*
 * Converts RobotPosition objects to and from JSON objects with ten named properties, holding four
 * as Int and six as String. fromJson walks the object once and stores each recognised value in a
 * nullable local. It builds the RobotPosition only after the whole object has been read, so a
 * missing property is reported only once the closing brace is consumed. toJson writes every
 * property in the same fixed order, and both directions share the two adapters obtained from the
 * Moshi instance at construction.
 */
package com.teltanor.rms.dto.response.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class)
class RobotPositionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RobotPosition>() {
    /**
     * selectName returns a name's position in this list, so the when branches in fromJson depend
     * on this exact order; for example "mapId" is position 2 and is read as an Int. Reordering or
     * inserting a name here without renumbering those branches would store values in the wrong
     * properties.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("currentSpeed", "interactOnline",
            "mapId", "positionAngle", "positionX", "positionY", "powerValue", "robotName", "status",
            "videoOnline")

    /**
     * One String adapter serves all six String properties, because none of them carries a
     * qualifier annotation (the annotation set is empty).
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "currentSpeed")

    /**
     * One Int adapter likewise serves interactOnline, mapId, status and videoOnline.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "interactOnline")

    /**
     * The capacity 35 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 13
     * for "RobotPosition" and 1 for ")".
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("RobotPosition").append(')') }

    /**
     * Each local stays null until its name is read, so null later means the property was absent.
     * If a name appears twice, the later value overwrites the earlier one.
     */
    override fun fromJson(reader: JsonReader): RobotPosition {
        var currentSpeed: String? = null
        var interactOnline: Int? = null
        var mapId: Int? = null
        var positionAngle: String? = null
        var positionX: String? = null
        var positionY: String? = null
        var powerValue: String? = null
        var robotName: String? = null
        var status: Int? = null
        var videoOnline: Int? = null
        reader.beginObject()
        while (reader.hasNext()) { 
            // A result of -1 means the name is not in options, and both the name and its whole
            // value are skipped, including any nested object or array.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null is rejected at once with the Kotlin and JSON property
                    // names, rather than being treated as absent.
                    currentSpeed = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("currentSpeed", "currentSpeed", reader)
                }
                1 -> {
                    interactOnline = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("interactOnline", "interactOnline", reader)
                }
                2 -> {
                    mapId = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapId",
                            "mapId", reader)
                }
                3 -> {
                    positionAngle = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("positionAngle", "positionAngle", reader)
                }
                4 -> {
                    positionX = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("positionX", "positionX", reader)
                }
                5 -> {
                    positionY = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("positionY", "positionY", reader)
                }
                6 -> {
                    powerValue = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("powerValue", "powerValue", reader)
                }
                7 -> {
                    robotName = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("robotName", "robotName", reader)
                }
                8 -> {
                    status = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                            "status", reader)
                }
                9 -> {
                    videoOnline = this.intAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("videoOnline", "videoOnline", reader)
                }
            }
        }
        reader.endObject()
        // Any property still null here never appeared in the object, and the error names the first
        // one missing in this argument order.
        return RobotPosition(
            currentSpeed = currentSpeed ?: throw Util.missingProperty("currentSpeed",
                    "currentSpeed", reader),
            interactOnline = interactOnline ?: throw Util.missingProperty("interactOnline",
                    "interactOnline", reader),
            mapId = mapId ?: throw Util.missingProperty("mapId", "mapId", reader),
            positionAngle = positionAngle ?: throw Util.missingProperty("positionAngle",
                    "positionAngle", reader),
            positionX = positionX ?: throw Util.missingProperty("positionX", "positionX", reader),
            positionY = positionY ?: throw Util.missingProperty("positionY", "positionY", reader),
            powerValue = powerValue ?: throw Util.missingProperty("powerValue", "powerValue",
                    reader),
            robotName = robotName ?: throw Util.missingProperty("robotName", "robotName", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader),
            videoOnline = videoOnline ?: throw Util.missingProperty("videoOnline", "videoOnline",
                    reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RobotPosition?) {
        if (value_ == null) {
            // A null can only be written by wrapping this adapter with nullSafe(), which writes
            // JSON null itself.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Properties are written in the same order as the options list, so output written here
        // reads back through the matching branches.
        writer.beginObject()
        writer.name("currentSpeed")
        this.stringAdapter.toJson(writer, value_.currentSpeed)
        writer.name("interactOnline")
        this.intAdapter.toJson(writer, value_.interactOnline)
        writer.name("mapId")
        this.intAdapter.toJson(writer, value_.mapId)
        writer.name("positionAngle")
        this.stringAdapter.toJson(writer, value_.positionAngle)
        writer.name("positionX")
        this.stringAdapter.toJson(writer, value_.positionX)
        writer.name("positionY")
        this.stringAdapter.toJson(writer, value_.positionY)
        writer.name("powerValue")
        this.stringAdapter.toJson(writer, value_.powerValue)
        writer.name("robotName")
        this.stringAdapter.toJson(writer, value_.robotName)
        writer.name("status")
        this.intAdapter.toJson(writer, value_.status)
        writer.name("videoOnline")
        this.intAdapter.toJson(writer, value_.videoOnline)
        writer.endObject()
    }
}
