/*
 * Converts Robot objects to and from JSON objects keyed robotId, robotName and mapId, using
 * Moshi's String and Int adapters for the values. fromJson reads the keys in any order and skips
 * unknown ones. It keeps a bit mask that records whether mapId was seen, and the mask decides
 * between calling Robot's constructor directly or through reflection so Robot can supply its own
 * mapId default. toJson writes the three keys in a fixed order and rejects a null Robot.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RobotJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Robot>() {
    /**
     * selectName returns the position of a key in this list, so reordering these keys means
     * changing the when branches to match.
     */
    private val options = JsonReader.Options.of("robotId", "robotName", "mapId")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "id")
    private val intAdapter = moshi.adapter<Int>(Int::class.javaPrimitiveType!!, emptySet(), "mapId")
    @Volatile
    private var constructorRef: Constructor<Robot>? = null

    override fun toString(): String =
        buildString(27) {
            append("GeneratedJsonAdapter(").append("Robot").append(')')
        }

    override fun fromJson(reader: JsonReader): Robot? {
        var mapId = 0
        var id: String? = null
        var name: String? = null
        // The mask starts with every bit set; a set bit means that parameter still needs its
        // default, and only bit 2 (mapId) is ever cleared.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for robotId throws here, while a key that is absent throws
                // missingProperty after the loop.
                0 -> id = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "robotId", reader)
                1 -> name = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "robotName", reader)
                2 -> {
                    mapId = this.intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mapId", "mapId", reader)
                    // Clearing bit 2 turns -1 into 0xfffffffb, the value checked after the loop.
                    mask = mask and 0xfffffffb.toInt()
                }
            }
        }
        reader.endObject()
        // With {"robotId":"a","robotName":"b","mapId":3} the mask is 0xfffffffb, so the result is
        // Robot("a","b",3); without mapId the mask stays -1 and the reflective branch runs.
        if (mask == 0xfffffffb.toInt()) {
            return Robot(
                id ?: throw Util.missingProperty("id", "robotId", reader),
                name ?: throw Util.missingProperty("name", "robotName", reader),
                mapId
            )
        } else {
            // The looked-up constructor is stored in constructorRef so later calls can reuse it.
            val localConstructor: Constructor<Robot> = constructorRef ?:
                Robot::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // The local mapId of 0 is ignored here because its mask bit is still set, so Robot's
            // default is used.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "robotId", reader),
                name ?: throw Util.missingProperty("name", "robotName", reader),
                mapId,
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Robot?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        } else {
            writer.beginObject()
            writer.name("robotId")
            this.stringAdapter.toJson(writer, value_.id)
            writer.name("robotName")
            this.stringAdapter.toJson(writer, value_.name)
            writer.name("mapId")
            this.intAdapter.toJson(writer, value_.mapId)
            writer.endObject()
        }
    }
}
