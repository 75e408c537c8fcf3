/*
 * Converts WebsocketConnect to and from a JSON object with the int keys userId, companyId and
 * type. userId and companyId are required. type may be left out, and then the data class default
 * must apply instead of a value read from JSON. fromJson records in a bit mask whether type was
 * seen and picks either the plain constructor or Kotlin's defaults-aware constructor, which is
 * found by reflection and cached. toJson writes all three keys, including type.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class WebsocketConnectJsonAdapter(moshi: Moshi) : JsonAdapter<WebsocketConnect>() {

    // Synthetic constructor that applies the default for "type" when it is absent
    @Volatile
    private var constructorRef: Constructor<WebsocketConnect>? = null

    private val options = JsonReader.Options.of("userId", "companyId", "type")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "userId")

    override fun toString(): String = buildString(38) { append("GeneratedJsonAdapter(WebsocketConnect)") }

    override fun fromJson(reader: JsonReader): WebsocketConnect {
        // Starts as 0 so the defaults constructor gets a placeholder int. With bit 2 set in mask,
        // Kotlin ignores that placeholder and uses 2.
        var type: Int? = 0
        var userId: Int? = null
        var companyId: Int? = null
        // Each set bit tells the defaults constructor to use the default for the parameter at that
        // index. -1 sets all bits, but only type at index 2 has a default.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> userId = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("userId", "userId", reader)
                1 -> companyId = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("companyId", "companyId", reader)
                2 -> {
                    type = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    // bit 2 cleared: "type" was present
                    mask = -5
                }
                else -> reader.skipName().also { reader.skipValue() }
            }
        }
        reader.endObject()

        // When type was present no default is needed, so the ordinary constructor runs without
        // reflection.
        if (mask == -5) {
            return WebsocketConnect(
                userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                companyId = companyId ?: throw Util.missingProperty("companyId", "companyId", reader),
                type = type as Int,
            )
        }
        // The parameter list is the three ints, then the int mask, then the marker that the
        // defaults constructor takes.
        val constructor = constructorRef ?: WebsocketConnect::class.java.getDeclaredConstructor(
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { constructorRef = it }
        // For example, {"userId":7,"companyId":3} leaves mask at -1, so bit 2 (value 4) is set and
        // the object gets type 2, not the placeholder 0.
        return constructor.newInstance(
            userId ?: throw Util.missingProperty("userId", "userId", reader),
            companyId ?: throw Util.missingProperty("companyId", "companyId", reader),
            type,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: WebsocketConnect?) {
        // Passing null throws here. Wrap this adapter with nullSafe() to write JSON null.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userId"); intAdapter.toJson(writer, value.userId)
        writer.name("companyId"); intAdapter.toJson(writer, value.companyId)
        writer.name("type"); intAdapter.toJson(writer, value.type)
        writer.endObject()
    }
}
