/*
 * Robot entry read from keys robotId and robotName; mapId defaults to 0.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Robot(
        @Json(name = "robotId") val id: String,
        @Json(name = "robotName") val name: String,
        val mapId: Int = 0
)
