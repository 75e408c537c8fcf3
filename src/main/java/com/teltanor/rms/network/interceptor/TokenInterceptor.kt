/*
 * Adds the token from App.loginInfo as a "token" header, reading it again on each request; with no
 * login info or token, the request is sent unchanged.
 */
package com.teltanor.rms.network.interceptor

import com.teltanor.rms.App
import okhttp3.Interceptor
import okhttp3.Response

class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val token = App.loginInfo?.token
        val request = token?.let {
            original.newBuilder()
                .addHeader("token", it)
                .build()
        } ?: original
        return chain.proceed(request)
    }
}
