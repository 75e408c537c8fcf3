/*
 * Holds an isHaveInfrared Int and, for each of the back, front, infrared, left and right streams,
 * a server address string and an Int status.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Video(
    val isHaveInfrared: Int,
    val videoServerBackHttp: String,
    val videoServerFrontHttp: String,
    val videoServerInfraredHttp: String,
    val videoServerLeftHttp: String,
    val videoServerRightHttp: String,
    val videoStatusBack: Int,
    val videoStatusFront: Int,
    val videoStatusInfrared: Int,
    val videoStatusLeft: Int,
    val videoStatusRight: Int
)
