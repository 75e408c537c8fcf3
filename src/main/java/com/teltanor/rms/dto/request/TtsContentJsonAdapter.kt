/*
 * Converts TtsContent to and from a JSON object with the four keys words, count, interval and
 * robotId. Reading puts each key into a nullable local and builds the object only after the
 * closing brace, so keys may come in any order. Writing emits them in that fixed order. One string
 * adapter serves words and robotId, and one int adapter serves count and interval.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TtsContentJsonAdapter(moshi: Moshi) : JsonAdapter<TtsContent>() {

    /**
     * Each name's position here is the index selectName returns, and the when branches in fromJson
     * match on it, so adding or reordering a name needs those branches changed to match.
     */
    private val options = JsonReader.Options.of("words", "count", "interval", "robotId")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "words")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

    override fun toString(): String = buildString(32) { append("GeneratedJsonAdapter(TtsContent)") }

    override fun fromJson(reader: JsonReader): TtsContent {
        // Null marks a key not yet seen. If a key repeats, the later value overwrites the earlier
        // one.
        var words: String? = null
        var count: Int? = null
        var interval: Int? = null
        var robotId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a name outside options without consuming it, so the else
            // branch skips the name and then its value, and unknown keys are ignored.
            when (reader.selectName(options)) {
                // A present key holding JSON null throws here, before the missing-key checks after
                // the loop.
                0 -> words = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("words", "words", reader)
                1 -> count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
                2 -> interval = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("interval", "interval", reader)
                3 -> robotId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("robotId", "robotId", reader)
                else -> reader.skipName().also { reader.skipValue() }
            }
        }
        reader.endObject()

        // Each of the four keys is required. An object with only words and count fails on
        // interval, the first absent one in argument order.
        return TtsContent(
            words = words ?: throw Util.missingProperty("words", "words", reader),
            count = count ?: throw Util.missingProperty("count", "count", reader),
            interval = interval ?: throw Util.missingProperty("interval", "interval", reader),
            robotId = robotId ?: throw Util.missingProperty("robotId", "robotId", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: TtsContent?) {
        if (value == null) {
            // Null is refused rather than written as JSON null. Wrapping this adapter with
            // nullSafe() handles null before this point.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("words"); stringAdapter.toJson(writer, value.words)
        writer.name("count"); intAdapter.toJson(writer, value.count)
        writer.name("interval"); intAdapter.toJson(writer, value.interval)
        writer.name("robotId"); stringAdapter.toJson(writer, value.robotId)
        writer.endObject()
    }
}
