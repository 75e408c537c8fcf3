/*
 * Wraps the list of AreaCell found under the JSON key "list".
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AreaCells(
    @Json(name = "list") val cells: List<AreaCell>
)
