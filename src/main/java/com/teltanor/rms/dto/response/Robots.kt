package com.teltanor.rms.dto.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * 机器人集合
 */
@JsonClass(generateAdapter = true)
data class Robots(
    @Json(name = "list")
    val robots: List<Robot>
)
