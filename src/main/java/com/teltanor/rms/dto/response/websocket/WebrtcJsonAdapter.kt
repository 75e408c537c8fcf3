/*
 * Converts Webrtc objects to and from JSON objects with the fields data, event, localId, orderType
 * and remoteId. fromJson collects each known field into a nullable local and skips unknown ones.
 * It builds the Webrtc only after the object closes, failing on any explicit null or missing
 * field. toJson writes all five fields in the same order as the options list.
 */
package com.teltanor.rms.dto.response.websocket

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@OptIn(ExperimentalStdlibApi::class)
class WebrtcJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Webrtc>() {
    /**
     * The index that selectName returns for each name must match the numbered when branches in
     * fromJson, so "data" at 0 goes to the map adapter and the other four go to the String
     * adapter.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("data", "event", "localId",
            "orderType", "remoteId")

    /**
     * The map adapter is requested as a parameterized MutableMap<String, String> type, so every
     * value inside data must be a JSON string.
     */
    private val mapOfStringStringAdapter: JsonAdapter<Map<String, String>> =
            moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
            String::class.java), emptySet(), "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "event")

    /**
     * The capacity 28 is the exact length: 21 for "GeneratedJsonAdapter(", 6 for "Webrtc" and 1
     * for ")".
     */
    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Webrtc").append(')') }

    override fun fromJson(reader: JsonReader): Webrtc {
        // The underscore keeps this local apart from the data parameter of the constructor, and
        // error messages report it as "data_" beside the JSON name "data".
        var data_: Map<String, String>? = null
        var event: String? = null
        var localId: String? = null
        var orderType: String? = null
        var remoteId: String? = null
        reader.beginObject()
        while (reader.hasNext()) { 
            // A repeated name overwrites the earlier value, and unknown names are skipped along
            // with their values.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null for data fails here, while an empty object {} gives an empty map
                    // and is accepted.
                    data_ = this.mapOfStringStringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("data_", "data", reader)
                }
                1 -> {
                    event = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("event",
                            "event", reader)
                }
                2 -> {
                    localId = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("localId", "localId", reader)
                }
                3 -> {
                    orderType = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("orderType", "orderType", reader)
                }
                4 -> {
                    remoteId = this.stringAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("remoteId", "remoteId", reader)
                }
            }
        }
        reader.endObject()
        // Each null local here is a field the object never contained, and the first one missing
        // throws.
        return Webrtc(
            data = data_ ?: throw Util.missingProperty("data_", "data", reader),
            event = event ?: throw Util.missingProperty("event", "event", reader),
            localId = localId ?: throw Util.missingProperty("localId", "localId", reader),
            orderType = orderType ?: throw Util.missingProperty("orderType", "orderType", reader),
            remoteId = remoteId ?: throw Util.missingProperty("remoteId", "remoteId", reader)
        )
    }

    /**
     * A Webrtc value is required here, and nullable values must go through nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: Webrtc?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("data")
        this.mapOfStringStringAdapter.toJson(writer, value_.data)
        writer.name("event")
        this.stringAdapter.toJson(writer, value_.event)
        writer.name("localId")
        this.stringAdapter.toJson(writer, value_.localId)
        writer.name("orderType")
        this.stringAdapter.toJson(writer, value_.orderType)
        writer.name("remoteId")
        this.stringAdapter.toJson(writer, value_.remoteId)
        writer.endObject()
    }
}
