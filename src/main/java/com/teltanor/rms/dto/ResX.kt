/*
 * Declares the generic envelope with code, message and data fields.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ResX<T>(val code: Int, val message: String, val data: T)
