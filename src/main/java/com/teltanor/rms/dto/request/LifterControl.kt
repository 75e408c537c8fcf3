package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

/**
 * action is a plain int with no range check and no default.
 */
@JsonClass(generateAdapter = true)
data class LifterControl(
        val action: Int,
        val robotId: String,
        val userId: Int
)
