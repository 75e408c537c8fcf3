/*
 * Generic value that pairs a user id and a robot id with a RobotParam<T>, with a generated JSON
 * adapter.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RobotParamChange<T>(
    val userId: Int,
    val robotId: String,
    val param: RobotParam<T>
)
