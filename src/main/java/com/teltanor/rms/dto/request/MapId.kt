/*
 * Request body that carries a single map identifier.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MapId(val mapId: Int)
