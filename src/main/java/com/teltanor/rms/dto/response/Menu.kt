package com.teltanor.rms.dto.response

import com.squareup.moshi.JsonClass

/**
 * A menu item the login grants; checkPermission matches control names against name.
 */
@JsonClass(generateAdapter = true)
data class Menu(val id: String, val name: String)
