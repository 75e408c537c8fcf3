/*
 * Declares the login call, which posts a Login body to /authority/login and returns LoginInfo
 * inside ResX.
 */
package com.teltanor.rms.network.service

import com.teltanor.rms.dto.ResX
import com.teltanor.rms.dto.request.Login
import com.teltanor.rms.dto.response.LoginInfo
import retrofit2.http.Body
import retrofit2.http.POST

interface UserService {
    @POST("/authority/login")
    suspend fun login(@Body param: Login): ResX<LoginInfo>
}
