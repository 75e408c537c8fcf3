/*
 * Declares an event record whose three fields may all be null.
 */
package com.teltanor.rms.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocketRes(val event: String?, val robotId: String?, val orderType: String?)
