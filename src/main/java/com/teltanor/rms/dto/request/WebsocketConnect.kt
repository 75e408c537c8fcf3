/*
 * User and company ids for the connect message, with type defaulting to 2.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WebsocketConnect(
    val userId: Int,
    val companyId: Int,
    val type: Int = 2
)
