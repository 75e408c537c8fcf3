package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

/**
 * Data class representing parameters for PTZ (Pan-Tilt-Zoom) control.
 * 
 * @property robotId Unique identifier of the robot
 * @property action Integer value representing the PTZ action
 */
@JsonClass(generateAdapter = true)
data class PtzParam(
    val robotId: String,
    val action: Int,
)
