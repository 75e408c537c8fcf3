/*
 * Converts AreaCells to and from a JSON object whose only key, "list", holds an array of AreaCell.
 * The array goes through an adapter that Moshi builds for List<AreaCell>, and that adapter in turn
 * uses the AreaCell adapter. Unknown keys are skipped on read, and a missing or null list is an
 * error.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AreaCellsJsonAdapter(moshi: Moshi) : JsonAdapter<AreaCells>() {
  private val options: JsonReader.Options = JsonReader.Options.of("list")

  /**
   * "cells" names the Kotlin property in error messages, while the JSON key stays "list".
   */
  private val listOfAreaCellAdapter: JsonAdapter<List<AreaCell>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, AreaCell::class.java), emptySet(),
      "cells")

  override fun toString(): String = "GeneratedJsonAdapter(AreaCells)"

  override fun fromJson(reader: JsonReader): AreaCells {
    var cells: List<AreaCell>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> cells = listOfAreaCellAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cells",
            "list", reader)
        -1 -> { // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AreaCells(
        cells = cells ?: throw Util.missingProperty("cells", "list", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AreaCells?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("list")
    listOfAreaCellAdapter.toJson(writer, value_.cells)
    writer.endObject()
  }
}
