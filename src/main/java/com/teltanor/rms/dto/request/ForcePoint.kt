/*
 * Request body of five required string fields; map defaults to an empty string.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ForcePoint (
    val robotId:String,
    val userId:String,
    val positionAngle:String,
    val positionX:String,
    val positionY:String,
    val map:String=""

        )
