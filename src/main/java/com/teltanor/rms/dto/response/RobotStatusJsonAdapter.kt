/*
 * Converts a RobotStatus to and from a JSON object of 51 keys, each held as a String. Reading
 * looks up every key in options to find its slot in an array, skips unknown keys, and builds the
 * RobotStatus only after the object closes, so a missing key is found only at the end. Writing
 * emits the same 51 keys in the same order. The options list, names, each value(i) index in
 * fromJson and the write order in toJson must stay aligned: inserting a name into options shifts
 * the index of every later property.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * The Moshi instance is used only once, to look up the String adapter that every property shares.
 */
class RobotStatusJsonAdapter(moshi: Moshi) : JsonAdapter<RobotStatus>() {
  /**
   * The index of each name here is the index of its value in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "altitude",
      "ammonia",
      "atmosphericPressure",
      "batteryStatus",
      "batterySubStatus",
      "box",
      "carbonMonoxide",
      "chlorine",
      "combustibleGas",
      "coordinate",
      "createT",
      "currentSpeed",
      "dust",
      "emergencyButtonStatus",
      "envOzone",
      "errorInfo",
      "exportImportOzone",
      "fluorineGas",
      "forkStatus",
      "humidity",
      "hydrogenBromide",
      "hydrogenFluoride",
      "hydrogenSulfide",
      "isHaveVideoStatus",
      "latitude",
      "liftingLeverHeight",
      "lightStatus",
      "longitude",
      "methane",
      "naviSwitch",
      "nitrogenDioxide",
      "noise",
      "numOfSatellites",
      "oxygen",
      "pm",
      "positionAngle",
      "positionX",
      "positionY",
      "powerValue",
      "robotId",
      "smoke",
      "status",
      "strobelightSwitch",
      "sulfurDioxide",
      "temperature",
      "updateT",
      "videoStatusBack",
      "videoStatusFront",
      "videoStatusInfrared",
      "videoStatusLeft",
      "videoStatusRight"
  )

  /**
   * Same order as options, so names[i] is the key for slot i; it supplies the name in both error
   * messages, since each property has the same name as its JSON key.
   */
  private val names: List<String> = options.strings()

  /**
   * One String adapter serves every field; it also reads JSON numbers as their text.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "altitude")

  /**
   * The text shown when the adapter is logged or printed, naming the type it handles.
   */
  override fun toString(): String = "GeneratedJsonAdapter(RobotStatus)"

  override fun fromJson(reader: JsonReader): RobotStatus {
    // One slot per entry in options, 51 in all; a slot still null after the loop means its key
    // never appeared.
    val values = arrayOfNulls<String>(names.size)
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's position in options, or -1 when the key is not listed. A
      // repeated key overwrites its slot, so the last occurrence wins: box "a" followed by box "b"
      // yields box = "b".
      when (val index = reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue drops the whole value, including a nested object or array, so an unknown key
          // of any shape is ignored.
          reader.skipValue()
        }
        // An explicit JSON null throws at once. An absent key is only caught after endObject.
        else -> values[index] = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            names[index], names[index], reader)
      }
    }
    // Missing keys are checked only after the whole object has been consumed, so the reader is
    // already past the closing brace when that error is thrown.
    reader.endObject()
    // Arguments are evaluated top to bottom, so with several keys absent the error names the
    // lowest index: an object lacking both dust (12) and box (5) fails on box.
    fun value(index: Int): String = values[index] ?: throw Util.missingProperty(names[index],
        names[index], reader)
    // Each argument's index must equal that key's position in options; value(5) is box because box
    // is sixth in that list.
    return RobotStatus(
        altitude = value(0),
        ammonia = value(1),
        atmosphericPressure = value(2),
        batteryStatus = value(3),
        batterySubStatus = value(4),
        box = value(5),
        carbonMonoxide = value(6),
        chlorine = value(7),
        combustibleGas = value(8),
        coordinate = value(9),
        createT = value(10),
        currentSpeed = value(11),
        dust = value(12),
        emergencyButtonStatus = value(13),
        envOzone = value(14),
        errorInfo = value(15),
        exportImportOzone = value(16),
        fluorineGas = value(17),
        forkStatus = value(18),
        humidity = value(19),
        hydrogenBromide = value(20),
        hydrogenFluoride = value(21),
        hydrogenSulfide = value(22),
        isHaveVideoStatus = value(23),
        latitude = value(24),
        liftingLeverHeight = value(25),
        lightStatus = value(26),
        longitude = value(27),
        methane = value(28),
        naviSwitch = value(29),
        nitrogenDioxide = value(30),
        noise = value(31),
        numOfSatellites = value(32),
        oxygen = value(33),
        pm = value(34),
        positionAngle = value(35),
        positionX = value(36),
        positionY = value(37),
        powerValue = value(38),
        robotId = value(39),
        smoke = value(40),
        status = value(41),
        strobelightSwitch = value(42),
        sulfurDioxide = value(43),
        temperature = value(44),
        updateT = value(45),
        videoStatusBack = value(46),
        videoStatusFront = value(47),
        videoStatusInfrared = value(48),
        videoStatusLeft = value(49),
        videoStatusRight = value(50)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RobotStatus?) {
    // A nullable RobotStatus can be written only through a nullSafe() wrapper, which writes JSON
    // null itself; a null that reaches this method throws.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys go out in the same order as options, and all 51 are written on every call.
    writer.beginObject()
    writer.name("altitude")
    // Each value is written as a JSON string, so a number that was read in comes back quoted:
    // altitude 12.5 in the input becomes "12.5" in the output.
    stringAdapter.toJson(writer, value_.altitude)
    writer.name("ammonia")
    stringAdapter.toJson(writer, value_.ammonia)
    writer.name("atmosphericPressure")
    stringAdapter.toJson(writer, value_.atmosphericPressure)
    writer.name("batteryStatus")
    stringAdapter.toJson(writer, value_.batteryStatus)
    writer.name("batterySubStatus")
    stringAdapter.toJson(writer, value_.batterySubStatus)
    writer.name("box")
    stringAdapter.toJson(writer, value_.box)
    writer.name("carbonMonoxide")
    stringAdapter.toJson(writer, value_.carbonMonoxide)
    writer.name("chlorine")
    stringAdapter.toJson(writer, value_.chlorine)
    writer.name("combustibleGas")
    stringAdapter.toJson(writer, value_.combustibleGas)
    writer.name("coordinate")
    stringAdapter.toJson(writer, value_.coordinate)
    writer.name("createT")
    stringAdapter.toJson(writer, value_.createT)
    writer.name("currentSpeed")
    stringAdapter.toJson(writer, value_.currentSpeed)
    writer.name("dust")
    stringAdapter.toJson(writer, value_.dust)
    writer.name("emergencyButtonStatus")
    stringAdapter.toJson(writer, value_.emergencyButtonStatus)
    writer.name("envOzone")
    stringAdapter.toJson(writer, value_.envOzone)
    writer.name("errorInfo")
    stringAdapter.toJson(writer, value_.errorInfo)
    writer.name("exportImportOzone")
    stringAdapter.toJson(writer, value_.exportImportOzone)
    writer.name("fluorineGas")
    stringAdapter.toJson(writer, value_.fluorineGas)
    writer.name("forkStatus")
    stringAdapter.toJson(writer, value_.forkStatus)
    writer.name("humidity")
    stringAdapter.toJson(writer, value_.humidity)
    writer.name("hydrogenBromide")
    stringAdapter.toJson(writer, value_.hydrogenBromide)
    writer.name("hydrogenFluoride")
    stringAdapter.toJson(writer, value_.hydrogenFluoride)
    writer.name("hydrogenSulfide")
    stringAdapter.toJson(writer, value_.hydrogenSulfide)
    writer.name("isHaveVideoStatus")
    stringAdapter.toJson(writer, value_.isHaveVideoStatus)
    writer.name("latitude")
    stringAdapter.toJson(writer, value_.latitude)
    writer.name("liftingLeverHeight")
    stringAdapter.toJson(writer, value_.liftingLeverHeight)
    writer.name("lightStatus")
    stringAdapter.toJson(writer, value_.lightStatus)
    writer.name("longitude")
    stringAdapter.toJson(writer, value_.longitude)
    writer.name("methane")
    stringAdapter.toJson(writer, value_.methane)
    writer.name("naviSwitch")
    stringAdapter.toJson(writer, value_.naviSwitch)
    writer.name("nitrogenDioxide")
    stringAdapter.toJson(writer, value_.nitrogenDioxide)
    writer.name("noise")
    stringAdapter.toJson(writer, value_.noise)
    writer.name("numOfSatellites")
    stringAdapter.toJson(writer, value_.numOfSatellites)
    writer.name("oxygen")
    stringAdapter.toJson(writer, value_.oxygen)
    writer.name("pm")
    stringAdapter.toJson(writer, value_.pm)
    writer.name("positionAngle")
    stringAdapter.toJson(writer, value_.positionAngle)
    writer.name("positionX")
    stringAdapter.toJson(writer, value_.positionX)
    writer.name("positionY")
    stringAdapter.toJson(writer, value_.positionY)
    writer.name("powerValue")
    stringAdapter.toJson(writer, value_.powerValue)
    writer.name("robotId")
    stringAdapter.toJson(writer, value_.robotId)
    writer.name("smoke")
    stringAdapter.toJson(writer, value_.smoke)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("strobelightSwitch")
    stringAdapter.toJson(writer, value_.strobelightSwitch)
    writer.name("sulfurDioxide")
    stringAdapter.toJson(writer, value_.sulfurDioxide)
    writer.name("temperature")
    stringAdapter.toJson(writer, value_.temperature)
    writer.name("updateT")
    stringAdapter.toJson(writer, value_.updateT)
    writer.name("videoStatusBack")
    stringAdapter.toJson(writer, value_.videoStatusBack)
    writer.name("videoStatusFront")
    stringAdapter.toJson(writer, value_.videoStatusFront)
    writer.name("videoStatusInfrared")
    stringAdapter.toJson(writer, value_.videoStatusInfrared)
    writer.name("videoStatusLeft")
    stringAdapter.toJson(writer, value_.videoStatusLeft)
    // The final key is index 50 in options; a new property needs an entry in options, a value(...)
    // argument at its index and a name/toJson pair here.
    writer.name("videoStatusRight")
    stringAdapter.toJson(writer, value_.videoStatusRight)
    writer.endObject()
  }
}
