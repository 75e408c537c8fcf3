/*
 * Wraps one value of any type under the JSON key robotParam.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RobotParam<out T>(val robotParam: T)
