/*
 * Login request body holding an account and a password, serialized by Moshi.
 */
package com.teltanor.rms.dto.request

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Login(
        val account: String,
        val password: String
)
