/*
 * Captured picture record; cameraId defaults to 0 and picType to jpg when omitted.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Capture (
    val picture:String,
    val robotId:String,
    val time:String,
    val cameraId:Int=0,
    val picType:String="jpg"
        )
