/*
 * Immutable value with five non-null properties; WebrtcJsonAdapter requires all of them when
 * reading.
 */
package com.teltanor.rms.dto.response.websocket

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Webrtc(
    val data: Map<String, String>,
    val event: String,
    val localId: String,
    val orderType: String,
    val remoteId: String
)
