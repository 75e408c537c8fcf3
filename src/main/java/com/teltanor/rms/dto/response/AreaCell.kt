/*
 * Holds an id and a name, which Moshi converts to and from JSON.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AreaCell(val id: Int, val name: String)
