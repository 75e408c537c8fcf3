/*
 * Request data that ties a named path to a map, a robot, a user and a list of interest ids.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Path(
    val name: String,
    val mapId: Int,
    val robotId: String,
    val userId: Int,
    val interests: MutableList<Int>,
    val type: Int = 2,
    val beginT: String = "00:00:00",
    val endT: String= "23:59:00",
    val week: String = "*",
)
