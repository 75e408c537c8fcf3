/*
 * Request body holding one integer sent as JSON field strobelightSwitch.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)

data class Alarm (
    @Json(name = "strobelightSwitch") val lightSwitch:Int
)
