/*
 * Holds a map's id, name, type and its robots, decoded from JSON by Moshi.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Map(
    val mapId: Int,
    val mapName: String,
    val mapType: Int,
    val robots: List<Robot>
)
