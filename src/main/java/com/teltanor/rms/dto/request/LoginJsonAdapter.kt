/*
 * Converts Login objects to and from a JSON object with two string fields, account and password,
 * using Moshi's streaming reader and writer. Reading matches each key against a fixed option list,
 * hands each value to a shared String adapter, skips unknown keys, and builds Login only after the
 * object closes; writing emits both fields in a fixed order.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LoginJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Login>() {
    /**
     * The order here fixes the indexes: selectName returns 0 for account and 1 for password,
     * matching the branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("account", "password")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "account")

    override fun fromJson(reader: JsonReader): Login {
        var account: String? = null
        var password: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null, as in {"account":null}, fails right away instead of
                    // counting as absent.
                    account = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("account",
                        "account", reader)
                }
                1 -> {
                    password = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("password",
                        "password", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skips both the unknown key and its whole value, so the loop can move on to
                    // the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field that never appeared leaves its local null, so a missing-property error is thrown
        // here.
        return Login(
            account = account ?: throw Util.missingProperty("account", "account", reader),
            password = password ?: throw Util.missingProperty("password", "password", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Login?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("account")
        stringAdapter.toJson(writer, value_.account)
        writer.name("password")
        stringAdapter.toJson(writer, value_.password)
        writer.endObject()
    }

    override fun toString(): String = buildString {
        append("GeneratedJsonAdapter(").append("Login").append(')')
    }
}
