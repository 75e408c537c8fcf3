/*
 * Declares a wrapper holding one payload under the JSON key param.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocketData<T>(@Json(name = "param") val data: T)
