/*
 * Holds one robot status record decoded by Moshi: position and heading, gas, dust and weather
 * sensor readings, battery, switch and video states, and record timestamps. Every value, numeric
 * or not, is a String, so any parsing into numbers is left to the code that reads it.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonClass

/**
 * Moshi's generated adapter matches JSON keys to these property names exactly as written. No
 * property is nullable or has a default, so a key that is missing or null in the JSON makes
 * decoding throw instead of giving a partly filled object.
 */
@JsonClass(generateAdapter = true)
data class RobotStatus
(
    val altitude: String,
    val ammonia: String,
    val atmosphericPressure: String,
    val batteryStatus: String,
    val batterySubStatus: String,
    val box: String,
    val carbonMonoxide: String,
    val chlorine: String,
    val combustibleGas: String,
    val coordinate: String,
    val createT: String,
    val currentSpeed: String,
    val dust: String,
    val emergencyButtonStatus: String,
    val envOzone: String,
    val errorInfo: String,
    val exportImportOzone: String,
    val fluorineGas: String,
    val forkStatus: String,
    val humidity: String,
    val hydrogenBromide: String,
    val hydrogenFluoride: String,
    val hydrogenSulfide: String,
    val isHaveVideoStatus: String,
    val latitude: String,
    val liftingLeverHeight: String,
    val lightStatus: String,
    val longitude: String,
    val methane: String,
    val naviSwitch: String,
    val nitrogenDioxide: String,
    val noise: String,
    val numOfSatellites: String,
    val oxygen: String,
    val pm: String,
    val positionAngle: String,
    val positionX: String,
    val positionY: String,
    val powerValue: String,
    val robotId: String,
    val smoke: String,
    val status: String,
    val strobelightSwitch: String,
    val sulfurDioxide: String,
    val temperature: String,
    val updateT: String,
    val videoStatusBack: String,
    val videoStatusFront: String,
    val videoStatusInfrared: String,
    val videoStatusLeft: String,
    val videoStatusRight: String
)
