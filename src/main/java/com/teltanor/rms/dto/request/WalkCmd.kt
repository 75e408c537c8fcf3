/*
 * Line and angle speed, both kept as strings, serialized through WalkCmdJsonAdapter.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WalkCmd(
    val lineSpeed: String,
    val angleSpeed: String
)
