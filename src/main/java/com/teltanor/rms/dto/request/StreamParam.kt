/*
 * Pairs a robot id with an array of camera strings that defaults to "0" through "4", and compares
 * those arrays by content.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class StreamParam(
    val robotId: String,
    val cameraArray: Array<String> = arrayOf("0","1","2","3","4")
) {

    /**
     * Data-class equality would compare the arrays by reference; contentEquals makes two instances
     * with equal arrays compare equal, and hashCode below matches this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as StreamParam

        if (robotId != other.robotId) return false
        if (!cameraArray.contentEquals(other.cameraArray)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = robotId.hashCode()
        result = 31 * result + cameraArray.contentHashCode()
        return result
    }
}
