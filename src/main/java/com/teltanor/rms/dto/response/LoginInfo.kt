/*
 * Holds login result data (user, role, token, menu items, connection endpoints and an auto-login
 * flag), decoded from JSON by Moshi.
 */
package com.teltanor.rms.dto.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter keeps the Kotlin defaults for companyId, turnServer, api_url, auto_login
 * and ws_url when those keys are absent.
 */
@JsonClass(generateAdapter = true)
data class LoginInfo(
    val companyId: Int = 1,
    val menuItems: MutableList<Menu>,
    val roleId: Int,
    val roleName: String,
    val token: String,
    val userId: Int,
    val userName: String,
    val turnServer: String = "",
    @Json(name = "api_url") val baseUrl: String="",
    @Json(name = "auto_login") val autoLogin: Boolean=false,
    @Json(name = "ws_url")     val wsUrl:     String = "",
    )
