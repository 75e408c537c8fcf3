/*
 * Moshi-serialisable value holding words, count, interval and robotId, with a generated adapter.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TtsContent(
    val words: String,
    val count: Int,
    val interval: Int,
    val robotId: String

) {
}
