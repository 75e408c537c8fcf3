package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

/**
 * Data class representing robot identification.
 *
 * @property robotId Unique identifier of the robot
 */
@JsonClass(generateAdapter = true)
data class RobotId(
    val robotId: String,
)
