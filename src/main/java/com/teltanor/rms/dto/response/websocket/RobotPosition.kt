/*
 * Holds one robot's reported position, heading, speed, power, status and online flags, as read
 * from websocket JSON.
 */
package com.teltanor.rms.dto.response.websocket

import com.squareup.moshi.JsonClass

/**
 * Moshi generates this class's JSON adapter at compile time instead of using reflection.
 */
@JsonClass(generateAdapter = true)
data class RobotPosition(
    val currentSpeed: String,
    val interactOnline: Int,
    val mapId: Int,
    val positionAngle: String,
    val positionX: String,
    val positionY: String,
    val powerValue: String,
    val robotName: String,
    val status: Int,
    val videoOnline: Int
)
