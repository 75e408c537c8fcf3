/*
 * Turns JSON objects into ForcePoint values and back through Moshi. fromJson walks the object
 * once, matching each key against options and reading every matched value with the one shared
 * string adapter, while unknown keys are skipped. After the object closes, it checks the required
 * fields and builds the result. The map key is optional: a bit mask records whether it was seen,
 * and that decides between calling the constructor directly and calling a default-filling
 * constructor found by reflection and cached in constructorRef. toJson writes all six keys in a
 * fixed order.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class ForcePointJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ForcePoint>() {
    /**
     * The key order fixes the index selectName returns, from robotId at 0 to map at 5, and these
     * indices must match the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("robotId", "userId",
            "positionAngle", "positionX", "positionY", "map")

    /**
     * Every field is a String, so this one adapter serves all six; callers treat a null result as
     * an error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
            emptySet(), "robotId")

    @Volatile
    private var constructorRef: Constructor<ForcePoint>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ForcePoint)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): ForcePoint {
        var robotId: String? = null
        var userId: String? = null
        var positionAngle: String? = null
        var positionX: String? = null
        var positionY: String? = null
        var map: String? = null
        // Bit mask over constructor parameters: all bits start set (-1), and bit 5 (value 32) is
        // cleared once map is read, so -1 means map was absent and -33 means it was present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A name not in options yields -1, and both its name and value are skipped, so extra
            // keys never fail the parse.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A key present with JSON null fails here at once, unlike a missing key, which
                    // fails only after the loop.
                    robotId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("robotId",
                            "robotId", reader)
                }
                1 -> {
                    userId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId",
                            "userId", reader)
                }
                2 -> {
                    positionAngle = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("positionAngle", "positionAngle", reader)
                }
                3 -> {
                    positionX = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("positionX", "positionX", reader)
                }
                4 -> {
                    positionY = stringAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("positionY", "positionY", reader)
                }
                5 -> {
                    map = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("map", "map",
                            reader)
                    // Clears bit 5 for the sixth parameter: -1 and -33 gives -33, and reading map
                    // a second time leaves it at -33.
                    mask0 = mask0 and -33
                }
            }
        }
        reader.endObject()
        // -33 means every parameter was supplied, so the plain constructor is used; map!! cannot
        // fail because the bit is cleared only after map holds a non-null value.
        if (mask0 == -33) {
            return ForcePoint(
                    robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
                    userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                    positionAngle = positionAngle ?:
                            throw Util.missingProperty("positionAngle", "positionAngle", reader),
                    positionX = positionX ?:
                            throw Util.missingProperty("positionX", "positionX", reader),
                    positionY = positionY ?:
                            throw Util.missingProperty("positionY", "positionY", reader),
                    map = map!!
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor: Constructor<ForcePoint>? = this.constructorRef
            if (localConstructor == null) {
                // Six Strings, then the Int mask and the marker type: the Kotlin shape for a
                // constructor that uses default values for parameters whose mask bit is set.
                localConstructor = ForcePoint::class.java.getDeclaredConstructor(String::class.java,
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, String::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER)
                this.constructorRef = localConstructor
            }
            // map is passed even when null; with bit 5 still set, the constructor ignores it and
            // applies its default. The trailing null fills the marker slot, and a missing required
            // field still throws while the arguments are built.
            return localConstructor.newInstance(
                    robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
                    userId ?: throw Util.missingProperty("userId", "userId", reader),
                    positionAngle ?:
                            throw Util.missingProperty("positionAngle", "positionAngle", reader),
                    positionX ?: throw Util.missingProperty("positionX", "positionX", reader),
                    positionY ?: throw Util.missingProperty("positionY", "positionY", reader),
                    map,
                    mask0,
                    null
            )
        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: ForcePoint?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every key is written every time, in the same order as options.
        writer.beginObject()
        writer.name("robotId")
        stringAdapter.toJson(writer, value_.robotId)
        writer.name("userId")
        stringAdapter.toJson(writer, value_.userId)
        writer.name("positionAngle")
        stringAdapter.toJson(writer, value_.positionAngle)
        writer.name("positionX")
        stringAdapter.toJson(writer, value_.positionX)
        writer.name("positionY")
        stringAdapter.toJson(writer, value_.positionY)
        writer.name("map")
        stringAdapter.toJson(writer, value_.map)
        writer.endObject()
    }
}
