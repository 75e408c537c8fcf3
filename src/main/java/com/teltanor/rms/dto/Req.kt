/*
 * Wraps a payload with its event name, token and protocol version.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Req<T>(
    val param: T,
    val event: String,
    val token: String = "",
    val protocolVersion: String = "1.0.3"
)
