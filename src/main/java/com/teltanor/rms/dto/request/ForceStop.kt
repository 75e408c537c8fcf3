/*
 * Request data naming a button, a robot and a user, serialized by Moshi.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ForceStop(
        val button: String,
        val robotId: String,
        val userId: Int
)
