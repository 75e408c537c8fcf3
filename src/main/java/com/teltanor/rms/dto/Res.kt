/*
 * Declares the generic response envelope whose payload travels under the JSON key param.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Res<T>(val statusCode: Int, val statusInfo: String, @Json(name = "param") val data: T)
