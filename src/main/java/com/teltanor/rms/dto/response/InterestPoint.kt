/*
 * A point of interest keyed by JSON "interestPointId". The other fields have defaults when their
 * keys are absent.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InterestPoint(
    @Json(name = "interestPointId") val id: Int,
    val mapId: Int = 0,
    val angle: Int = 0,
    val coordinate: String = "",
    val name: String = "空"
)
