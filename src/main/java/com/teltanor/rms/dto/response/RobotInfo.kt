/*
 * Robot record of numeric online, type and status values plus video.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RobotInfo (
    val online: Int,
    val robotId: String,
    val robotType: Int,
    val status: Int,
    val video: Video
)
